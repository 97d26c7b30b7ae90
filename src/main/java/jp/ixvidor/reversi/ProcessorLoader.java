/*
 * Loads a Processor implementation from a jar file. The path constructors turn the file path into
 * a file URL, and Library reads the jar once, keeping its manifest and the names of its
 * non-directory entries. loadProcessor reads the manifest's Main-Class, defines that class from
 * the jar bytes through findClass, and instantiates it. Resource lookups try the jar first and
 * then the inherited ClassLoader lookup.
 */
package jp.ixvidor.reversi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class ProcessorLoader extends ClassLoader {
	public static final String KEY_MAIN_CLASS = "Main-Class";

	/**
	 * Walks a snapshot of the URL list in order; findResources returns it.
	 */
	private static class URLEnumeration implements Enumeration<URL> {
		private ArrayList<URL> _urls = null;
		private int index = 0;

		public URLEnumeration(Collection<URL> urls) {
			_urls = new ArrayList<URL>(urls);
		}

		public boolean hasMoreElements() {
			if (index < _urls.size()) {
				return true;
			}
			return false;
		}

		public URL nextElement() {
			return _urls.get(index++);
		}
	}

	private static final Logger _LOGGER = Logger
			.getLogger(ProcessorLoader.class);

	private Library _library = null;

	public ProcessorLoader(ClassLoader parent) {
		super(parent);
	}

	public ProcessorLoader(String path, ClassLoader parent) throws IOException {
		this(new File(path), parent);
	}

	public ProcessorLoader(File path, ClassLoader parent) throws IOException {
		super(parent);

		String filePath = String.format("/%s", path.getAbsolutePath().replace(
				File.separatorChar, '/'));
		String urlPath = String.format("file://%s", filePath.replaceAll(
				"\\/+", "/"));

		_library = new Library(new URL(urlPath));
	}

	/**
	 * Logs and returns null when there is no Main-Class, when the class can't be found or
	 * instantiated, or when it isn't a Processor. It calls findClass rather than loadClass, so
	 * this loader defines the class from the jar instead of asking the parent first. Instantiation
	 * needs an accessible no-argument constructor.
	 */
	public Processor loadProcessor() {
		String className = getProcessorClass();

		if (className == null) {
			_LOGGER.error("processor class is not found");
			return null;
		}

		Class<?> clazz;

		try {
			clazz = this.findClass(className);

			Object object = clazz.newInstance();

			if (object instanceof Processor) {
				return (Processor) object;
			}
			_LOGGER.error(String.format("class: %s is not processor", clazz
					.getName()));
			return null;
		} catch (ClassNotFoundException ex) {
			_LOGGER.error(ex.getMessage(), ex);
			return null;
		} catch (InstantiationException ex) {
			_LOGGER.error(ex.getMessage(), ex);
			return null;
		} catch (IllegalAccessException ex) {
			_LOGGER.error(ex.getMessage(), ex);
			return null;
		}
	}

	public String getProcessorClass() {
		return _library.getManifestAttribute(KEY_MAIN_CLASS);
	}

	protected URL findResource(String name) {
		URL url = _findResource(name);

		return (url != null) ? url : super.findResource(name);
	}

	/**
	 * Puts the jar's URL first, followed by whatever the superclass lookup returns.
	 */
	protected Enumeration<URL> findResources(String name) throws IOException {
		ArrayList<URL> resources = new ArrayList<URL>(_findResources(name, true));
		Enumeration<URL> parents = super.findResources(name);

		while (parents.hasMoreElements()) {
			resources.add(parents.nextElement());
		}

		return new URLEnumeration(resources);
	}

	private URL _findResource(String name) {
		try {
			Collection<URL> urls = _findResources(name, false);

			return (!urls.isEmpty()) ? urls.iterator().next() : null;
		} catch (IOException ex) {
			_LOGGER.error(ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * Gives at most one URL, for the jar entry whose name matches exactly.
	 */
	private Collection<URL> _findResources(String name, boolean parent)
			throws IOException {
		ArrayList<URL> urls = new ArrayList<URL>();
		URL url;

		url = _library.getResource(name);

		if (url != null) {
			urls.add(url);
		}
		return urls;
	}

	/**
	 * Turns a.b.C into a/b/C.class. If the jar lacks that entry, or it can't be opened or read,
	 * the lookup falls back to the superclass. Otherwise the bytes are copied in 512-byte chunks
	 * until read stops returning a positive count, then defined under name.
	 */
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		String resourceName = name.replace('.', '/') + ".class";

		URL resource = _findResource(resourceName);

		if (resource == null) {
			return super.findClass(name);
		} else {
			// get stream
			InputStream input;

			try {
				input = resource.openStream();
			} catch (IOException ex) {
				_LOGGER.error(ex.getMessage(), ex);
				return super.findClass(name);
			}

			// get byte array
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			try {
				byte[] buffer = new byte[512];
				int size;

				while ((size = input.read(buffer)) > 0) {
					output.write(buffer, 0, size);
				}
				return defineClass(name, output.toByteArray(), 0, output.size());
			} catch (IOException ex) {
				_LOGGER.error(ex.getMessage(), ex);
				return super.findClass(name);
			} finally {
				try {
					output.close();
					input.close();
				} catch (IOException ex) {
					_LOGGER.error(ex.getMessage(), ex);
				}
			}
		}

	}

	/**
	 * Snapshot of the jar taken at construction, so entries added to the file later are not seen.
	 */
	private static class Library {
		private URL _url = null;
		private Manifest _manifest = null;
		private HashSet<String> _resources = new HashSet<String>();

		public Library(URL url) throws IOException {
			_url = url;

			// load resources
			JarInputStream input = new JarInputStream(_url.openStream());
			JarEntry entry;

			try {
				_manifest = input.getManifest();

				while ((entry = input.getNextJarEntry()) != null) {
					if (!entry.isDirectory()) {
						_resources.add(entry.getName());
					}
				}
			} finally {
				input.close();
			}
		}

		public URL getResource(String name) {
			if (!_resources.contains(name)) {
				return null;
			}

			String resource = String.format("jar:%s!/%s", _url.toString(), name);

			try {
				return new URL(resource);
			} catch (MalformedURLException ex) {
				_LOGGER.error(ex.getMessage(), ex);
			}
			return null;
		}

		/**
		 * Null when the jar has no manifest or the attribute is absent.
		 */
		public String getManifestAttribute(String key) {
			return (_manifest == null) ? null : _manifest.getMainAttributes()
					.getValue(key);
		}
	}
}
