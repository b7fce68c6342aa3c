/*
 * Wraps SWT's file transfer singleton through reflection and asks it whether a given transfer type
 * is supported. getInstance builds a new wrapper on each call and returns null if the static
 * lookup fails.
 */
package zalmeno.desktop.swt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileTransfer extends ByteArrayTransfer {

	private static final Logger logger = LoggerFactory.getLogger(FileTransfer.class);

	public static FileTransfer getInstance() {
		try {
			Object instance = SWTClass.FileTransfer.getRef().callStaticMethod("getInstance");
			return new FileTransfer(instance);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return null;
	}

	FileTransfer(Object obj) {
		innerObject = new ReflectedClass(obj);
	}

	@Override
	public boolean isSupportedType(TransferData transferData) {
		try {
			return innerObject.callMethodAsBoolean("isSupportedType", transferData.innerObject.getObj());
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		// Any reflection failure reads as unsupported.
		return false;
	}
}
