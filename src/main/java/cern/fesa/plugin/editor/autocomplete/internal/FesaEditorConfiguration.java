/*
 * XML source viewer configuration that replaces content assist with one FESA autocompletion
 * processor.
 */
package cern.fesa.plugin.editor.autocomplete.internal;

import cern.fesa.plugin.editor.autocomplete.FesaSourceAutocompletionHandler;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;

public class FesaEditorConfiguration extends
		StructuredTextViewerConfigurationXML {

	@Override
	protected IContentAssistProcessor[] getContentAssistProcessors(
			ISourceViewer sourceViewer, String partitionType) {

		// A new handler is built on every call and is given this configuration's content
		// assistant, the partition type and the viewer.
		return new IContentAssistProcessor[] { new FesaSourceAutocompletionHandler(
				getContentAssistant(), partitionType, sourceViewer) };
	}

}
