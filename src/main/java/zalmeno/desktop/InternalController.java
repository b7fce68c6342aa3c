/*
 * A controller that copies its id from the main controller and binds to the given view. It then
 * registers every public method, inherited ones included, that carries @JSFunction through
 * addJsMethod.
 */
package zalmeno.desktop;

import zalmeno.desktop.annotation.JSFunction;

import java.lang.reflect.Method;

public class InternalController extends BaseController {
	
	@SuppressWarnings("unused")
	private InternalController() {}
	
	protected InternalController(BaseController mainController, View view) {
        init(mainController, view);
    }

    private void init(BaseController mainController, View view) {
        setId(mainController.getId());
        setView(view);

        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
        	if (method.isAnnotationPresent(JSFunction.class)) {
        		addJsMethod(method);
            }
		}
    }

}
