/*
 * One chapter record whose package-private fields CatalogHandler fills while parsing.
 */
package elraro.catalog;

/**
 * 目录中的一章：章节名和assets中的文件名
 */
public class Catalog {
	String name;
	String file;

	public String getName() {
		return name;
	}

	public String getFile() {
		return file;
	}
}
