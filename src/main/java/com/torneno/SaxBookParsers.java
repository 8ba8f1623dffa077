/*
 * Reads an XML file from the app's assets with a SAX parser and returns the catalog list that a
 * CatalogHandler builds while the document streams through it.
 */
package com.torneno;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import elraro.catalog.Catalog;
import elraro.catalog.CatalogHandler;

/**
*xml解析静态类 
*
*/

public class SaxBookParsers {
	
    /**
     * The path is relative to the assets folder, and the obj argument is not read. Any parser, I/O
     * or parse failure is rethrown wrapped in a RuntimeException, so callers see an unchecked
     * exception rather than a return value.
     */
    public static List<Catalog> parse(String path,Catalog obj, Context context) {  
        List<Catalog> catalogs = null;  
        // 得到SAX解析工厂  
        SAXParserFactory factory = SAXParserFactory.newInstance();  
        try {  
            //通过工厂创建SAX解析器  
            SAXParser parser = factory.newSAXParser();  
            //得到读取器  
            XMLReader xmlReader = parser.getXMLReader(); 
            //设置文档内容处理器  
            CatalogHandler handler = new CatalogHandler(); 
            xmlReader.setContentHandler(handler);  
            //装载assets中的XML文件,并得到CatalogHandler中的目录集合  
            try (InputStream in = context.getAssets().open(path)) {
                // The try-with-resources block closes the asset stream even when parsing throws.
                xmlReader.parse(new InputSource(in));
            }
            catalogs = handler.getCatalogs();  
        } catch (Exception e) {  
            throw new RuntimeException(e);
        }  
        return catalogs;  
    }  
}
