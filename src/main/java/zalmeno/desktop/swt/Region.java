package zalmeno.desktop.swt;

/**
 * An SWT region, as Shell.setRegion takes it.
 */
class Region {

    ReflectedClass innerObject;
}
