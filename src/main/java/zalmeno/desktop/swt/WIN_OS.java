/*
 * Static bridges to native window functions, reached by reflection on SWTClass.WIN_OS. Window
 * handles travel as long. On a 64-bit platform, as JNA's Platform.is64Bit reports, they are passed
 * unchanged; otherwise they are narrowed to int. Every failure is logged and answered with 0 or
 * false, which a caller cannot tell from a genuine 0 or false result.
 */
package zalmeno.desktop.swt;

import com.sun.jna.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WIN_OS {

	private static final Logger logger = LoggerFactory.getLogger(WIN_OS.class);

	public static long GetForegroundWindow() {
		try {
			// The cast unboxes the reflected result, so it must be a Long on 64-bit and an Integer
			// on 32-bit. Any mismatch throws ClassCastException, which is caught and yields 0.
			if (Platform.is64Bit())
				return (long) SWTClass.WIN_OS.getRef().callStaticMethod("GetForegroundWindow");
			else
				return (int) SWTClass.WIN_OS.getRef().callStaticMethod("GetForegroundWindow");
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return 0;
	}

	public static boolean SetForegroundWindow(long hWnd) {
		try {
			if (Platform.is64Bit())
				return (boolean) SWTClass.WIN_OS.getRef().callStaticMethod("SetForegroundWindow", hWnd);
			else
				return (boolean) SWTClass.WIN_OS.getRef().callStaticMethod("SetForegroundWindow", (int) hWnd);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return false;
	}

	public static int GetWindowThreadProcessId(long hWnd, int[] lpdwProcessId) {
		try {
			if (Platform.is64Bit())
				return (int) SWTClass.WIN_OS.getRef().callStaticMethod("GetWindowThreadProcessId", hWnd, lpdwProcessId);
			else
				return (int) SWTClass.WIN_OS.getRef().callStaticMethod("GetWindowThreadProcessId", (int) hWnd,
						lpdwProcessId);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return 0;
	}

	public static boolean AttachThreadInput(int idAttach, int idAttachTo, boolean fAttach) {
		try {
			// Thread ids are int on both widths, so there is no platform branch here.
			return (boolean) SWTClass.WIN_OS.getRef().callStaticMethod("AttachThreadInput", idAttach, idAttachTo,
					fAttach);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return false;
	}

	public static boolean BringWindowToTop(long hWnd) {
		try {
			if (Platform.is64Bit())
				return (boolean) SWTClass.WIN_OS.getRef().callStaticMethod("BringWindowToTop", hWnd);
			else
				return (boolean) SWTClass.WIN_OS.getRef().callStaticMethod("BringWindowToTop", (int) hWnd);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return false;
	}

	public static boolean UpdateWindow(long hWnd) {
		try {
			if (Platform.is64Bit())
				return (boolean) SWTClass.WIN_OS.getRef().callStaticMethod("UpdateWindow", hWnd);
			else
				return (boolean) SWTClass.WIN_OS.getRef().callStaticMethod("UpdateWindow", (int) hWnd);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return false;
	}

	public static long SetActiveWindow(long hWnd) {
		try {
			if (Platform.is64Bit())
				return (long) SWTClass.WIN_OS.getRef().callStaticMethod("SetActiveWindow", hWnd);
			else
				return (int) SWTClass.WIN_OS.getRef().callStaticMethod("SetActiveWindow", (int) hWnd);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		return 0;
	}

}
