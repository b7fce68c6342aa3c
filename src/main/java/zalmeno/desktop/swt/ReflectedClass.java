package zalmeno.desktop.swt;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An SWT class, or an instance of one, reached by reflection. Arguments are matched to parameters
 * as Java would: boxed int, long and boolean to their primitives, an object to its declared type
 * or a supertype, null to any object type.
 */
class ReflectedClass {

    private final Class<?> clss;
    private Object obj;

    public ReflectedClass(Class<?> clss) {
        this.clss = clss;
    }

    public ReflectedClass(Object obj) {
        this.clss = obj.getClass();
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }

    /**
     * Creates the instance through the public constructor that takes these arguments.
     */
    public void init(Object... args) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        obj = ((Constructor<?>) find(clss.getConstructors(), "<init>", args)).newInstance(args);
    }

    public Object callMethod(String name, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return ((Method) find(clss.getMethods(), name, args)).invoke(obj, args);
    }

    public boolean callMethodAsBoolean(String name, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Boolean) callMethod(name, args);
    }

    public Object callStaticMethod(String name, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return ((Method) find(clss.getMethods(), name, args)).invoke(null, args);
    }

    public int getInt(String field) throws NoSuchFieldException, IllegalAccessException {
        return clss.getField(field).getInt(obj);
    }

    public long getLong(String field) throws NoSuchFieldException, IllegalAccessException {
        return clss.getField(field).getLong(obj);
    }

    public Object getObject(String field) throws NoSuchFieldException, IllegalAccessException {
        return clss.getField(field).get(obj);
    }

    public void setBoolean(String field, boolean value) throws NoSuchFieldException, IllegalAccessException {
        clss.getField(field).setBoolean(obj, value);
    }

    /**
     * Picks, among those that accept the arguments, the one whose parameter types are the most
     * specific.
     */
    private Executable find(Executable[] candidates, String name, Object[] args) throws NoSuchMethodException {
        Executable best = null;
        for (Executable candidate : candidates) {
            if ((candidate instanceof Constructor || candidate.getName().equals(name)) && accepts(candidate.getParameterTypes(), args)
                    && (best == null || accepts(best.getParameterTypes(), (Object[]) candidate.getParameterTypes()))) {
                best = candidate;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException(clss.getName() + "." + name);
        }
        return best;
    }

    /**
     * With Class arguments, tells whether each of those types can be passed where the parameter
     * stands; this is how two candidates are compared.
     */
    private static boolean accepts(Class<?>[] params, Object[] args) {
        int count = args == null ? 0 : args.length;
        if (params.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            Object arg = args[i];
            Class<?> type = arg instanceof Class ? (Class<?>) arg : arg == null ? null : arg.getClass();
            if (!fits(params[i], type)) {
                return false;
            }
        }
        return true;
    }

    private static boolean fits(Class<?> param, Class<?> type) {
        if (type == null) {
            return !param.isPrimitive();
        }
        if (param == int.class) {
            return type == Integer.class || type == int.class;
        }
        if (param == long.class) {
            return type == Long.class || type == long.class || type == Integer.class || type == int.class;
        }
        if (param == boolean.class) {
            return type == Boolean.class || type == boolean.class;
        }
        return param.isAssignableFrom(type);
    }
}
