/*
 * Collects one Catalog per chapter element, in document order, from its name and file attributes;
 * the list is read after parsing ends.
 */
package elraro.catalog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 目录XML的SAX处理器：每个&lt;chapter name="…" file="…"/&gt;是一章
 */
public class CatalogHandler extends DefaultHandler {
	private List<Catalog> catalogs = new ArrayList<Catalog>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Matching on either localName or qName finds chapters whether or not the parser is
		// namespace-aware.
		if ("chapter".equals(localName) || "chapter".equals(qName)) {
			Catalog catalog = new Catalog();
			// A missing attribute leaves the field null rather than failing.
			catalog.name = attributes.getValue("name");
			catalog.file = attributes.getValue("file");
			catalogs.add(catalog);
		}
	}

	public List<Catalog> getCatalogs() {
		return catalogs;
	}
}
