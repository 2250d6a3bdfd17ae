/*
 * Finds the classes directly inside one package through this class's class loader, loads each with
 * Class.forName and hands it to a listener. The package path is resolved to a URL. A ".jar!"
 * marker in it selects the jar branch; otherwise a directory on disk is listed. Subpackages are
 * not visited. Any load error propagates and ends the scan.
 */
package com.evdavan.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 辅助工具类，通过包名找到包下的类
 * 
 */
public class PackageClassesFinder {
	private static Log log = LogFactory.getLog(PackageClassesFinder.class);

	/**
	 * 传入包的名字，获取包下所有的类，并且传入每个class的监听处理
	 * 
	 * @param packageName
	 * @param classListener
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static void execute(String packageName,
			PackageClassesFindListener classListener) throws IOException,
			ClassNotFoundException {
		// E.g. com.evdavan.utils becomes com/evdavan/utils, the slash form resource lookup needs.
		String packageNamePath = packageName.replaceAll("\\.", "/");
		URL url = PackageClassesFinder.class.getClassLoader().getResource(
				packageNamePath);
		if (url == null)
			throw new FileNotFoundException("not found package path:"
					+ packageNamePath);
		String dir = url.getFile();
		log.info("package classes dir is in " + dir);
		// A resource inside a jar yields a file part such as file:/x/app.jar!/com/evdavan/utils,
		// so the marker tells jar from directory.
		int jarIndex = dir.indexOf(".jar!");
		if (jarIndex == -1) {
			// Keeps only .class names, so subdirectories, and thus nested packages, are skipped.
			String[] files = new File(dir).list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith(".class"))
						return true;
					return false;
				}
			});
			String classFileName;
			String className;
			for (int i = 0; i < files.length; i++) {
				classFileName = files[i];
				// E.g. Foo.class becomes com.evdavan.utils.Foo.
				className = packageName
						+ "."
						+ classFileName.substring(0, classFileName.length()
								- ".class".length());
				classListener.classFound(Class.forName(className));
			}
		} else {
			int protocalIndex = dir.indexOf(":");
			// Cuts from after the first colon through ".jar", e.g. file:/x/app.jar!/com/... gives
			// /x/app.jar.
			String jarPath = dir.substring(protocalIndex + ":".length(),
					jarIndex + ".jar".length());
			File jarPathFile = new File(jarPath);
			JarFile jarFile = new JarFile(jarPathFile);
			try {
				Enumeration<JarEntry> entries = jarFile.entries();
				JarEntry entry;
				String entryName;
				String className;
				while (entries.hasMoreElements()) {
					entry = entries.nextElement();
					entryName = entry.getName();
					if (entryName.startsWith(packageNamePath)
							&& entryName.endsWith(".class")) {
						int classNameBegin = entryName.lastIndexOf('/');
						int classNameEnd = entryName.lastIndexOf('.');
						// The last slash sits at the package name's length only for entries
						// directly in the package, e.g. com/evdavan/utils/Foo.class has it at
						// index 17, the length of com.evdavan.utils.
						if (classNameBegin == packageName.length()) {// 只取本包下的类，不含子包
							++classNameBegin;
							className = packageName
									+ "."
									+ entryName
											.substring(classNameBegin, classNameEnd);
							classListener.classFound(Class.forName(className));
						}
					}
				}
			} finally {
				// Runs even when a class fails to load, so the jar is closed on every path.
				jarFile.close();
			}
		}
	}
}
