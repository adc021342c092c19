package cern.fesa.plugin.editor.table;

import cern.fesa.controllayer.FesaConfigurator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * This class represents a FESA Deploy or FESA Class
 * instance, respective it holds all XML tag - element pairs of the 
 * corresponding FESA Deploy or Class instance. 
 * The XML tag - element pair is stored as a NodeStorage object. Node objects
 * are stored aswell to be able to get the original node. 
 * 
 * @see ModelProvider
 *
 */
public class FesaDeviceInstance {
	/**
	 * Holds one table cell: the column key, its text, and the DOM node it came from. The node is
	 * null for padded cells.
	 */
	private class NodeStorage{
		private String _element;
		private String _value;
		private Node _node;
		

		public NodeStorage(String element, String value, Node node){
			set_element(element);
			set_value(value);
			set_node(node);
		
		}

		public void set_element(String _element) {
			this._element = _element;
		}

		public void set_value(String _value) {
			this._value = _value;
		}

		public void set_node(Node _node) {
			this._node = _node;
		}
		
		public Node get_node(){
			return this._node;
		}
		
	}

	
	/**
	 * Insertion order is kept, and that order becomes the column order. Updating an existing key
	 * does not move it.
	 */
	Map<String, NodeStorage> _map = new LinkedHashMap<String, NodeStorage>();

	/**
	 * For an existing key with no node given, only the text changes and the stored DOM node is
	 * kept. In every other case the entry is replaced, even if that means storing a null node.
	 */
	public void set(String key, String value, Node node) {
		if(this._map.containsKey(key)&& node == null){
			NodeStorage ns = this._map.get(key);
			ns.set_element(key);
			ns.set_value(value);
			this._map.put(key, ns);
		}else{
			this._map.put(key, new NodeStorage(key, value,node));
		}
	}

	/**
	 * Only adds missing keys and never overwrites an existing value.
	 */
	public void insert(String key, String value) {
		if (!this._map.containsKey(key))
			this._map.put(key, new NodeStorage(key, value, null));
	}

	/**
	 * A missing key returns the text "elementNotAvailable", not null.
	 */
	public String getElement(String key) {
		if (this._map.containsKey(key))
			return this._map.get(key)._value;
		else
			return "elementNotAvailable";
	}

	public boolean hasElement(String key) {
		if (this._map.containsKey(key))
			return true;
		else
			return false;
	}

	public Node getNode(String key) {
		if (!this._map.isEmpty()){
			if (this._map.containsKey(key))
				return this._map.get(key).get_node();
			else 
				return null;
		}else
				return null;
	}

	 public Node getInstanceNode() {
		// The instance-name key is seeded by the constructor, so this is null only after clearMap.
		if (this._map.containsKey(FesaConfigurator.getInstance().getFesaInstance()))
			return this._map.get(FesaConfigurator.getInstance().getFesaInstance()).get_node();
		else
	
	    return null;
	}

	/**
	 * Every instance starts with one entry, which maps the instance-name key to the name and the
	 * instance's node.
	 */
	public FesaDeviceInstance(String name, Node node) {
		_map.clear();
		_map.put(FesaConfigurator.getInstance().getFesaInstance(), new NodeStorage(FesaConfigurator.getInstance().getFesaInstance(), name,
				node));
	}

	public Set<String> getElements() {
		// This is a live view of the keys, so later set or insert calls show up in it.
		return this._map.keySet();
	}

	public int getSize() {
		return this._map.size();
	}

	public void clearMap() {
		_map.clear();
	}
}
