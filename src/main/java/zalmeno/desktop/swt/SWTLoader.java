/*
 * Copies the SWT jar for the current OS and bitness, plus a second bundled jar, from the classpath
 * into a shared temp folder, then builds a URLClassLoader over those copies. Each copy is named
 * after the SHA-256 of its bundled bytes, so a file with matching content is reused and a changed
 * jar gets a new name. SWTFacade reads the field cl directly, and getClass and getProxy resolve
 * names through it.
 */
package zalmeno.desktop.swt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SWTLoader {
	private final static Logger logger = LoggerFactory.getLogger(SWTLoader.class);
	/**
	 * Resource paths, in the order their URLs enter the loader's search path; MessageFormat fills
	 * {0} with the OS folder name.
	 */
	private final static List<String> resources = new ArrayList<>();

	static {
		resources.add("/swt/{0}/swt.jar");
		resources.add("/swt/BrowserFunction.jar");
	}

	URLClassLoader cl = null;

	public SWTLoader() throws IOException {
		URL[] urls = getLibs().toArray(new URL[0]);
		// The parent is the parent of this class's own loader, so lookups skip this class's
		// loader, and names not found higher up come from the copied jars.
		cl = URLClassLoader.newInstance(urls, SWTLoader.class.getClassLoader().getParent());
	}

	private List<URL> getLibs() {
		List<URL> ret = new ArrayList<>();

		File libFolder = new File(System.getProperty("java.io.tmpdir") + File.separator + "swt-utils");
		String bitness = System.getProperty("sun.arch.data.model");
		String os = "";

		// Any sun.arch.data.model other than "32", including "64", picks the 64-bit folder; MacOS
		// has a single folder whatever the bitness.
		switch (OsCheck.getOperatingSystemType()) {
			case Windows:
				os = bitness.equals("32") ? "win32" : "win64";
				break;
			case Linux:
				os = bitness.equals("32") ? "linux32" : "linux64";
				break;
			case MacOS:
				os = "osx";
				break;
			default:
				break;
		}

		// An IOException or a missing digest algorithm ends the whole loop: it is logged, and only
		// the URLs gathered so far are returned. A resource not on the classpath is simply
		// skipped.
		try {
			for (String lib : resources) {
				String libRes = MessageFormat.format(lib, os);
				URL libUrl = SWTLoader.class.getResource(libRes);

				MessageDigest digestEngine = MessageDigest.getInstance("SHA-256");
				if (libUrl != null) {
					// For "/swt/win64/swt.jar" this is "swt.jar", which gives a target such as
					// swt_<64 hex digits>.jar in swt-utils.
					String fileName = libRes.substring(libRes.lastIndexOf("/") + 1);

					// If swt-utils directory don't exist, will try to create it
					if (!libFolder.exists())
						libFolder.mkdirs();

					//Generating a hash for jar file
					try (InputStream is = libUrl.openStream()) {        // Stream pointing to data for which hash is to be generated
						byte[] buff = new byte[8 * 1024];

						int read = 0;
						while ((read = is.read(buff)) != -1) {
							digestEngine.update(buff, 0, read);
						}
					}

					byte[] contentHash = digestEngine.digest();

					//Creating Hexadecimal string from bytes
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < contentHash.length; i++) {
						int b = contentHash[i];
						// Bytes are signed, so -1 becomes 255 ("ff"). Values under 16, such as 10,
						// give the single digit "a" and are padded to "0a", so every byte yields
						// two digits, 64 in all.
						if (b < 0)
							b += 256;
						String s = Integer.toHexString(b);
						if (s.length() % 2 != 0)
							sb.append('0');
						sb.append(s);
					}
					String fileHashName = sb.toString();

					// Creating file with the hash as suffix
					File hashFile = new File(String.format("%s%s%s_%s.jar", libFolder, File.separator, fileName.replace(".jar", ""), fileHashName));
					// A file of that name is used only when its own content has the same hash, since
					// another user may have put it in the shared temp folder; otherwise it is copied again.
					if (!hashFile.exists() || !MessageDigest.isEqual(contentHash, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(hashFile.toPath())))) {
						try (InputStream is = libUrl.openStream()) {
							Files.copy(is, hashFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					}
					// The class loader gets the URL of the local copy, not that of the bundled
					// resource.
					ret.add(hashFile.toURI().toURL());
				}
			}
		} catch(IOException | NoSuchAlgorithmException ex) {
			logger.error(ex.getMessage(), ex);
		}

		return ret;
	}

	/**
	 * With tryParent, the loader's parent is asked first; any failure there is logged and the
	 * lookup falls back to cl, which throws ClassNotFoundException if neither has the class.
	 */
	public Class getClass(String className, boolean tryParent) throws ClassNotFoundException {
		Class objReturn = null;

		try {
			if (tryParent)
				objReturn = cl.getParent().loadClass(className);
		} catch(Throwable t) {
			logger.error(t.getMessage(), t);
		}

		if (objReturn == null)
			return cl.loadClass(className);

		return objReturn;
	}

	/**
	 * Builds a dynamic proxy for the named type as cl loads it; on any failure it logs the error
	 * and returns null.
	 */
	public Object getProxy(String className, InvocationHandler ih) {
		try {
			return Proxy.newProxyInstance(cl, new Class[] { cl.loadClass(className) }, ih);
		} catch(Throwable t) {
			logger.error(t.getMessage(), t);
		}

		return null;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (cl != null)
				cl = null;
		} finally {
			super.finalize();
		}
	}
}
