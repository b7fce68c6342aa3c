package zalmeno.desktop;

/**
 * Contract for windows that can be closed by the user or by code.
 */
public interface Closable {
	
	/**
	 *
	 * Seta uma ação que deve ser executada quando é solicitado a
	 * janela fechar por parte pelo usuário ou do programador
	 *
	 * @param action
	 */
	public void onClose(Runnable action);
	
	/**
	 * Fecha a janela
	 */
	public void close();
	
}
