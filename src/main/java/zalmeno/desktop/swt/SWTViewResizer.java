/*
 * Lets a shell be resized by dragging its edges and corners, through eight 5-pixel transparent
 * composites laid over the shell's border. Entering a strip shows the matching resize cursor;
 * pressing records the pointer's screen position and raises one or two direction flags; every move
 * then calls resize, which grows or shrinks the shell by the pointer's delta since the last event,
 * never below the minimum size. Releasing or leaving a strip lowers its flags. The caller must
 * call updatePosition after the shell's size changes so the strips follow the edges.
 */
package zalmeno.desktop.swt;

import java.awt.MouseInfo;

public class SWTViewResizer {
	private final Shell shell;
	private final Display display;
	private int minWidth;
	private int minHeight;
	/**
	 * Pointer position on the screen at the last press or move on a strip; resize measures each
	 * delta from here and then overwrites it.
	 */
	private int offsetX = 0, offsetY = 0;
	private Composite resizeE, resizeW, resizeN, resizeS, resizeNE, resizeNW, resizeSE, resizeSW;
	/**
	 * Set while the named edge is being dragged; a corner strip sets two, so resize handles both
	 * axes in one pass.
	 */
	private boolean resizeEventW = false;
	private boolean resizeEventN = false;
	private boolean resizeEventE = false;
	private boolean resizeEventS = false;
	/**
	 * Read only by the MouseDown listeners.
	 */
	private boolean disable = false;

	SWTViewResizer(Shell shell, Display display, int minWidth, int minHeight) {
		this.shell = shell;
		this.display = display;
		this.minWidth = minWidth;
		this.minHeight = minHeight;

		// The strips are first placed for a shell of exactly minWidth by minHeight, so
		// updatePosition must move them once the real size is known.
		setResizeComposite();

		// Corner strips overlap the ends of the edge strips, so each corner is raised above its
		// two edges; a press in that 5 by 5 square then starts a diagonal resize, not a
		// single-edge one.
		resizeNE.moveAbove(resizeN);
		resizeNE.moveAbove(resizeE);
		resizeNW.moveAbove(resizeN);
		resizeNW.moveAbove(resizeW);
		resizeSE.moveAbove(resizeS);
		resizeSE.moveAbove(resizeE);
		resizeSW.moveAbove(resizeS);
		resizeSW.moveAbove(resizeW);

		// Only systems whose os.name, ignoring case, does not start with "windows" get the
		// background image, and each strip gets its own Image.
		if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			resizeN.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
			resizeE.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
			resizeS.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
			resizeW.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
			resizeNE.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
			resizeNW.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
			resizeSE.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
			resizeSW.setBackgroundImage(new Image(display, getClass().getResourceAsStream("/transparent.png")));
		}
	}

	// SWT codes: events 6 = MouseEnter, 7 = MouseExit; cursors 0 = ARROW, 10..17 = SIZEN, SIZES,
	// SIZEE, SIZEW, SIZENE, SIZESE, SIZESW, SIZENW
	private void setResizeComposite() {
		// West strip: 5 pixels wide down the left side and as tall as the minimum height.
		resizeW = new Composite(shell, SWT.TRANSPARENT);
		resizeW.setLocation(0, 0);
		resizeW.setSize(5, minHeight);
		resizeW.addListener(6, new Listener() {
			@Override
			public void handleEvent(Event e) {
				shell.setCursor(display.getSystemCursor(13));
			}
		});
		resizeW.addListener(7, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Leaving the strip clears its flag as well as resetting the cursor, so the drag
				// stops once the pointer is outside it.
				resizeEventW = false;
				shell.setCursor(display.getSystemCursor(0));
			}
		});
		resizeW.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!disable) {
					// Only X is recorded, because this strip resizes horizontally; MouseInfo gives
					// the pointer's position on the screen, which resize compares with the shell's
					// bounds.
					offsetX = (int) MouseInfo.getPointerInfo().getLocation().getX();
					resizeEventW = true;
				}
			}
		});
		resizeW.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Runs on every move over the strip, even with no flag set; in that case resize
				// applies the current size again and only refreshes the offsets.
				resize();
			}
		});
		resizeW.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventW = false;
			}
		});

		// The east strip sits at minWidth - 5, e.g. 395 for a 400-pixel minimum, so its right side
		// lines up with the shell's right edge.
		resizeE = new Composite(shell, SWT.TRANSPARENT);
		resizeE.setLocation(minWidth - 5, 0);
		resizeE.setSize(5, minHeight);
		resizeE.addListener(6, new Listener() {
			@Override
			public void handleEvent(Event e) {
				shell.setCursor(display.getSystemCursor(12));
			}
		});
		resizeE.addListener(7, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventE = false;
				shell.setCursor(display.getSystemCursor(0));
			}
		});
		resizeE.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!disable) {
					offsetX = (int) MouseInfo.getPointerInfo().getLocation().getX();
					resizeEventE = true;
				}
			}
		});
		resizeE.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resize();
			}
		});
		resizeE.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventE = false;
			}
		});

		resizeN = new Composite(shell, SWT.TRANSPARENT);
		resizeN.setLocation(0, 0);
		resizeN.setSize(minWidth, 5);
		resizeN.addListener(6, new Listener() {
			@Override
			public void handleEvent(Event e) {
				shell.setCursor(display.getSystemCursor(10));
			}
		});
		resizeN.addListener(7, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventN = false;
				shell.setCursor(display.getSystemCursor(0));
			}
		});
		resizeN.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!disable) {
					// The north and south strips record only Y, since they resize vertically.
					offsetY = (int) MouseInfo.getPointerInfo().getLocation().getY();
					resizeEventN = true;
				}
			}
		});
		resizeN.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resize();
			}
		});
		resizeN.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventN = false;
			}
		});

		resizeS = new Composite(shell, SWT.TRANSPARENT);
		resizeS.setLocation(0, minHeight - 5);
		resizeS.setSize(minWidth, 5);
		resizeS.addListener(6, new Listener() {
			@Override
			public void handleEvent(Event e) {
				shell.setCursor(display.getSystemCursor(11));
			}
		});
		resizeS.addListener(7, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventS = false;
				shell.setCursor(display.getSystemCursor(0));
			}
		});
		resizeS.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!disable) {
					offsetY = (int) MouseInfo.getPointerInfo().getLocation().getY();
					resizeEventS = true;
				}
			}
		});
		resizeS.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resize();
			}
		});
		resizeS.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventS = false;
			}
		});

		// Corner strips are 5 by 5 and set both offsets and two flags, so resize moves both edges
		// they touch.
		resizeNW = new Composite(shell, SWT.TRANSPARENT);
		resizeNW.setLocation(0, 0);
		resizeNW.setSize(5, 5);
		resizeNW.addListener(6, new Listener() {
			@Override
			public void handleEvent(Event e) {
				shell.setCursor(display.getSystemCursor(17));
			}
		});
		resizeNW.addListener(7, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventN = false;
				resizeEventW = false;
				shell.setCursor(display.getSystemCursor(0));
			}
		});
		resizeNW.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!disable) {
					offsetY = (int) MouseInfo.getPointerInfo().getLocation().getY();
					offsetX = (int) MouseInfo.getPointerInfo().getLocation().getX();
					resizeEventN = true;
					resizeEventW = true;
				}
			}
		});
		resizeNW.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resize();
			}
		});
		resizeNW.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventN = false;
				resizeEventW = false;
			}
		});

		resizeNE = new Composite(shell, SWT.TRANSPARENT);
		resizeNE.setLocation(minWidth - 5, 0);
		resizeNE.setSize(5, 5);
		resizeNE.addListener(6, new Listener() {
			@Override
			public void handleEvent(Event e) {
				shell.setCursor(display.getSystemCursor(14));
			}
		});
		resizeNE.addListener(7, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventN = false;
				resizeEventE = false;
				shell.setCursor(display.getSystemCursor(0));
			}
		});

		resizeNE.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!disable) {
					offsetY = (int) MouseInfo.getPointerInfo().getLocation().getY();
					offsetX = (int) MouseInfo.getPointerInfo().getLocation().getX();
					resizeEventN = true;
					resizeEventE = true;
				}
			}
		});

		resizeNE.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resize();
			}
		});

		resizeNE.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventN = false;
				resizeEventE = false;
			}
		});

		resizeSW = new Composite(shell, SWT.TRANSPARENT);
		resizeSW.setLocation(0, minHeight - 5);
		resizeSW.setSize(5, 5);
		resizeSW.addListener(6, new Listener() {
			@Override
			public void handleEvent(Event e) {
				shell.setCursor(display.getSystemCursor(16));
			}
		});
		resizeSW.addListener(7, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventS = false;
				resizeEventW = false;
				shell.setCursor(display.getSystemCursor(0));
			}
		});
		resizeSW.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!disable) {
					offsetY = (int) MouseInfo.getPointerInfo().getLocation().getY();
					offsetX = (int) MouseInfo.getPointerInfo().getLocation().getX();
					resizeEventS = true;
					resizeEventW = true;
				}
			}
		});
		resizeSW.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resize();
			}
		});
		resizeSW.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventS = false;
				resizeEventW = false;
			}
		});

		resizeSE = new Composite(shell, SWT.TRANSPARENT);
		resizeSE.setLocation(minWidth - 5, minHeight - 5);
		resizeSE.setSize(5, 5);
		resizeSE.addListener(6, new Listener() {
			@Override
			public void handleEvent(Event e) {
				shell.setCursor(display.getSystemCursor(15));
			}
		});
		resizeSE.addListener(7, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventS = false;
				resizeEventE = false;
				shell.setCursor(display.getSystemCursor(0));
			}
		});
		resizeSE.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!disable) {
					offsetY = (int) MouseInfo.getPointerInfo().getLocation().getY();
					offsetX = (int) MouseInfo.getPointerInfo().getLocation().getX();
					resizeEventS = true;
					resizeEventE = true;
				}
			}
		});
		resizeSE.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resize();
			}
		});
		resizeSE.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeEventS = false;
				resizeEventE = false;
			}
		});
	}

	/**
	 * Computes new bounds from the pointer's movement since the last event. South and east add the
	 * delta to the size; north and west move the origin by the delta and take it from the size, so
	 * the opposite edge stays put. Each axis is clamped at its minimum.
	 */
	private void resize() {
		int x = (int) MouseInfo.getPointerInfo().getLocation().getX();
		int y = (int) MouseInfo.getPointerInfo().getLocation().getY();

		int shellX = shell.getBounds().x;
		int shellY = shell.getBounds().y;
		int shellWidth = shell.getBounds().width;
		int shellHeight = shell.getBounds().height;

		int newX = shellX;
		int newY = shellY;
		int newWidth = shellWidth;
		int newHeight = shellHeight;

		int dy = y - offsetY;
		int dx = x - offsetX;

		if (resizeEventS) {
			// Shrinking (dy < 0) always applies, but growth waits until the pointer is below the
			// bottom edge, so after a clamp leaves the pointer inside the window, moving back down
			// does nothing until it passes the edge. E.g. top 100, height 400, offsetY 500, y 520:
			// dy is 20 and 520 > 500, so the height becomes 420. Height 310 with dy -30 gives 280,
			// which is clamped to a minimum of 300.
			if ((dy < 0) || (y > shellY + shellHeight)) {
				if (shellHeight + dy > minHeight) {
					newHeight = shellHeight + dy;
				} else {
					newHeight = minHeight;
				}
			}
		}

		if (resizeEventN) {
			// Mirror of the south rule: moving down shrinks at once, while moving up grows only
			// once the pointer is at or above the top edge.
			if ((dy >= 0) || (y <= shellY)) {
				if (shellHeight - dy > minHeight) {
					// The top edge moves by the pointer's delta, as the height does, so the bottom edge
					// stays where it is.
					newY = shellY + dy;
					newHeight = shellHeight - dy;
				} else { // should fix y so that y + minheight == shellY + shellHeight
					// E.g. top 100, height 400, minimum 300, dy 150: 400 - 150 = 250 fails the
					// test, so the top becomes 200 and the height 300.
					newY = shellY + (shellHeight - minHeight);
					newHeight = minHeight;
				}
			}
		}

		if (resizeEventE) {
			// Same rule as south, on the X axis: narrowing applies at once, while widening waits
			// until the pointer is right of the right edge.
			if ((dx < 0) || (x > shellX + shellWidth)) {
				if (shellWidth + dx > minWidth) {
					newWidth = shellWidth + dx;
				} else {
					newWidth = minWidth;
				}
			}
		}

		if (resizeEventW) {
			// Same rule as north, on the X axis; in the else branch the right edge stays put, e.g.
			// left 50, width 500 and minimum 400 give left 150.
			if ((dx >= 0) || (x <= shellX)) {
				if (shellWidth - dx > minWidth) {
					newX = shellX + dx;
					newWidth = shellWidth - dx;
				} else { // should fix x so that x + minWidth == shellX + shellWidth
					newX = shellX + (shellWidth - minWidth);
					newWidth = minWidth;
				}
			}
		}

		// The offsets advance on every call, even when an axis did not change, so the next delta
		// counts only new movement and pointer travel inside the window after a clamp is not
		// stored up as a later jump.
		offsetX = x;
		offsetY = y;

		// Position and size for both axes are applied in a single call. When only the size
		// changes the position is not sent again: GTK under a window manager may drop the size
		// of such a call.
		if (newX == shellX && newY == shellY)
			shell.setSize(newWidth, newHeight);
		else
			shell.setBounds(newX, newY, newWidth, newHeight);
	}

	/**
	 * Lays the strips out again for a shell of the given size; call it after every size change,
	 * since resize moves only the shell. E.g. 800 by 600 puts the east strip at x 795 and the
	 * south-east corner at (795, 595).
	 */
	void updatePosition(int currentWidth, int currentHeight) {
		if (resizeN != null)
			resizeN.setSize(currentWidth, 5);
		if (resizeS != null) {
			resizeS.setSize(currentWidth, 5);
			resizeS.setLocation(0, currentHeight - 5);
		}

		if (resizeW != null)
			resizeW.setSize(5, currentHeight);
		if (resizeE != null) {
			resizeE.setSize(5, currentHeight);
			resizeE.setLocation(currentWidth - 5, 0);
		}

		if (resizeNE != null)
			resizeNE.setLocation(currentWidth - 5, 0);
		if (resizeNW != null)
			resizeNW.setLocation(0, 0);
		if (resizeSE != null)
			resizeSE.setLocation(currentWidth - 5, currentHeight - 5);
		if (resizeSW != null)
			resizeSW.setLocation(0, currentHeight - 5);
	}

	/**
	 * Each strip is placed above comp in turn, so the corners, moved first, end up above the
	 * edges, which keeps the overlap order the constructor sets.
	 */
	void moveAbove(Composite comp) {
		resizeNE.moveAbove(comp);
		resizeNW.moveAbove(comp);
		resizeSE.moveAbove(comp);
		resizeSW.moveAbove(comp);
		resizeN.moveAbove(comp);
		resizeS.moveAbove(comp);
		resizeW.moveAbove(comp);
		resizeE.moveAbove(comp);
	}

	/**
	 * Changes only the clamp that resize uses; the strips keep their present sizes and positions.
	 */
	void setMinDimension(int minWidth, int minHeight) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	/**
	 * Stops new presses from starting a drag; flags already set stay until release or exit.
	 */
	void disable() {
		disable = true;
	}

	void enable() {
		disable = false;
	}
}
