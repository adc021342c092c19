package cern.fesa.plugin.editor.table;

import cern.fesa.controllayer.FesaConfigurator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This Class represents a singleton object which holds the data from the FESA Deploy or 
 * FESA Class XML file.
 */
public enum ModelProvider {
	/**
	 * Enum singleton: the editor shares one model.
	 */
	INSTANCE;
	private List<FesaDeviceInstance> _instances = new ArrayList<FesaDeviceInstance>();
	/** Logger */
	public static Logger LOGGER = Logger.getLogger(ModelProvider.class);

	public List<FesaDeviceInstance> getInstances() {
		return this._instances;
	}

	/**
	 * Takes a NodeList from the XML document model as an argument, retrieves 
	 * all Device and Class instances and returns them an ordered List.
	 * @param nodes
	 * @return
	 */
	public List<FesaDeviceInstance> getInstances(NodeList nodes) {
		// The old list is emptied before it is replaced. Callers still holding it from
		// getInstances() will see an empty list.
		_instances.clear();
		_instances = retrieveNodes(nodes);
		adaptInstances();
		return _instances;
	}
	/**
	 * Retrieves a FesaDeviceInstance by its instance name. 
	 * 
	 * @param instanceName
	 * @return
	 */
	public FesaDeviceInstance getInstance(String instanceName){
		if (!this._instances.isEmpty()){
			FesaDeviceInstance devInstance = null;
			for (int i = 0; i < this._instances.size(); i++) {
				devInstance = this._instances.get(i);
				// Returns the first instance whose name entry equals instanceName, or null if none
				// does.
				if(devInstance.getElement(FesaConfigurator.getInstance().getFesaInstance()).equals(instanceName)){
					return devInstance;
				}
			}
		return null;
		} 
		return null;
	}

	/**
	 * Sets the column value for all instances.
	 * Returns true if the value was successfully set.
	 * 
	 * @param identifier
	 * @param value
	 * @return
	 */
	public boolean setValueForAllInstances(String identifier, String value) {
		boolean changed = false;
		// Returns true whenever at least one instance exists. Because the node argument is null,
		// existing cells keep their DOM nodes.
		for (int i = 0; i < this._instances.size(); i++) {
			FesaDeviceInstance instance = this._instances.get(i);
			instance.set(identifier, value, null);
			this._instances.set(i, instance);
			changed = true;
		}
		return changed;
	}
	/**
	 * Sets the column value for a selected instances.
	 * Returns true if the value was successfully set.
	 * 
	 * @param indices
	 * @param identifier
	 * @param value
	 * @return
	 */

	public boolean setValueForSelectedInstances(int[] indices,
			String identifier, String value) {
		boolean changed = false;
		// Indices outside the list are ignored. A repeated index just sets the same value again.
		for (int i = 0; i < this._instances.size(); i++) {
			for (int j = 0; j < indices.length; j++) {
				if (i == indices[j]) {
					FesaDeviceInstance instance = this._instances.get(i);
					instance.set(identifier, value,null);
					this._instances.set(i, instance);
					changed = true;
				}
			}
		}
		return changed;
	}
	/**
	 * Retrieves the tabColumnsMap names by retrieving a set of 
	 * the biggest FesaDeviceInstance and returns it as a List.
	 * 
	 * @return
	 */
	public List<String> getColumnNames() {
		List<String> columnNames = new ArrayList<String>();
		
		// An empty instance list has no columns.
		if(this._instances != null && !this._instances.isEmpty()){
			// When every instance has the same keys, the first one gives the columns. Otherwise
			// the largest instance does.
			if(checkDataConsistency()){
				Set<String> instances = this._instances.get(0).getElements();
				columnNames = new ArrayList<String>(instances);
			}else{
				Set<String> instancesBiggest = this._instances.get(indexOfBiggestInstance()).getElements();
				columnNames = new ArrayList<String>(instancesBiggest); 
			}
		} 
		return columnNames;
	}
	
	/**
	 * True for exactly one instance, or when each neighbouring pair has equal key sets; set
	 * equality ignores key order. An empty list gives false.
	 */
	public boolean checkDataConsistency(){
		boolean consistent = false;
		if(this._instances.size() == 1){
			return true;
		}else if(this._instances.size() > 1){
			
			for(int i= 0; i < this._instances.size()-1; i++){
				FesaDeviceInstance inst = this._instances.get(i);
				Set<String> keys = inst.getElements();
				
				FesaDeviceInstance inst1 = this._instances.get(i+1);
				Set<String> keys1 = inst1.getElements();
				
				if(!keys.equals(keys1)){
					return false;
				}
				consistent = true;
			}
			return consistent;
		}else 
			return consistent;
	}
	/**
	 * Parses a NodeList and creates a FesaDeviceInstance for each
	 * Device or Class and adds it to a List which is returned.
	 * 
	 * @param nodes
	 * @return
	 */
	private List<FesaDeviceInstance> retrieveNodes(NodeList nodes) {
		// Reads three levels: instance node, its child nodes, then their child elements. If the
		// value attribute is named V, <t unit="ms" V="5"/> gives "t.unit"="ms" and "t"="5". A
		// nested <V>5</V> inside t gives "t.V"="5".
		List<FesaDeviceInstance> columnNodes = new ArrayList<FesaDeviceInstance>();
		for (int c = 0; c < nodes.getLength(); c++) {
			Node instanceNode = nodes.item(c);
			try {
				//get the Device name or Class name
				String name = instanceNode.getAttributes()
						.getNamedItem(FesaConfigurator.getInstance().getFesaNameAttribute()).getNodeValue();
				FesaDeviceInstance instance = new FesaDeviceInstance(name, instanceNode);
				//get all the elements of this one Device or Class
				if (instanceNode.hasChildNodes()) {
					NodeList configNodes = instanceNode.getChildNodes();
					for (int i = 0; i < configNodes.getLength(); i++) {
						Node innerNode = configNodes.item(i);
						if (innerNode.hasChildNodes()) {
							NodeList elements = innerNode.getChildNodes();
							for (int y = 0; y < elements.getLength(); y++) {
								
								Node element = elements.item(y);
								if (element instanceof Element) {
									String elementName = element.getNodeName();
									String elementValue = "not found";

									if (element.hasAttributes()) {
										NamedNodeMap cnodes = element
												.getAttributes();
										String attribute = null;
										String val = null;
                                        String nodeWithAttributes = element.getNodeName();
										for (int k = 0; k < cnodes.getLength(); k++) {
											if (!cnodes.item(k).getNodeName()
													.equals(FesaConfigurator.getInstance().getFesaValueAttribute())) {
												attribute = cnodes.item(k)
														.getNodeName();
												val = cnodes.item(k)
														.getNodeValue();
												
												String tableEntry = new StringBuilder(nodeWithAttributes).append(".").append(attribute).toString();
												instance.set(tableEntry, val,cnodes.item(k));
											} else {
												Node node = element
														.getAttributes()
														.getNamedItem(FesaConfigurator.getInstance().getFesaValueAttribute());
												elementValue = node.getNodeValue();
												instance.set(elementName, elementValue, node);
											}
										}

									} else if (element.hasChildNodes()) {
										NodeList nl = element.getChildNodes();
										String attribute = null;
										String val = null;
										String nodeWithAttributes = element.getNodeName();
										for (int k = 0; k < nl.getLength(); k++) {
											if (nl.item(k) instanceof Element) {
												if (nl.item(k)
														.getNodeName()
														.equals(FesaConfigurator.getInstance().getFesaValueAttribute())) {
													val = nl.item(k)
															.getTextContent();
													attribute = FesaConfigurator.getInstance().getFesaValueAttribute();
													String tableEntry = new StringBuilder(nodeWithAttributes).append(".").append(attribute).toString();
													instance.set(tableEntry, val,nl.item(k));
												}
											}
										}// end inner for
									}
								}
							}
						}
					}
				}
				columnNodes.add(instance);
			} catch (DOMException e) {
				e.printStackTrace();
			}
		}
		return columnNodes;
	}

	/**
	 * Scans from the end using <=, so a tie goes to the lowest index; sizes [3,5,5] give 1.
	 * Returns -1 when the list is empty or every instance has size 0.
	 */
	private int indexOfBiggestInstance() {
		if (!this._instances.isEmpty()) {
			int maxColumns = 0;
			int arrayIndex = -1;
			for (int i = this._instances.size() - 1; i >= 0; i--) {
				if(this._instances.get(i).getSize() != 0){
					if (maxColumns <= this._instances.get(i).getSize()) {
						maxColumns = this._instances.get(i).getSize();
						arrayIndex = i;
					}
				}
			}
			return arrayIndex;
		} else {
			return -1;
		}
	}


	/**
	 * Adds any key of the largest instance that another instance lacks, with an empty value and a
	 * null node. Keys found only in smaller instances are not spread to the others.
	 */
	private void adaptInstances() {
		// get the largest table tabColumnsMap
		int index = indexOfBiggestInstance();
		LOGGER.debug("Index of biggest instance: " + index + " ("
				+ this._instances.size() + " instances)");
		if (index != -1) {			
			Set<String> set = this._instances.get(index).getElements();
			for (String s : set) {
				for (int i = 0; i < this._instances.size(); i++) {
					if (i != index) {
						if (!this._instances.get(i).hasElement(s)) {
							this._instances.get(i).insert(s, "");
						}
					}
				}
			}
		}
	}

	public void clearInstances() {
		this._instances.clear();
	}
}
