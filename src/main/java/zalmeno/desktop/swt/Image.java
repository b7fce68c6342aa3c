/*
 * Builds an SWT image by reflection, either from a stream or file path on a given device, or from
 * a stream on the default display. The underlying image is created inside the constructor, and
 * errors are only logged, so construction never throws to the caller.
 */
package zalmeno.desktop.swt;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image {

	private static final Logger logger = LoggerFactory.getLogger(Image.class);

	ReflectedClass innerObject;

	public Image(InputStream stream) {
		try {
			innerObject = SWTClass.Image.getRef();
			innerObject.init(Display.getDefault().innerObject.getObj(), stream);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public Image(Device device, InputStream stream) {
		try {
			innerObject = SWTClass.Image.getRef();
			innerObject.init(device.innerObject.getObj(), stream);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public Image(Device device, String file) {
		try {
			innerObject = SWTClass.Image.getRef();
			innerObject.init(device.innerObject.getObj(), file);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

}
