/*
 * No-argument callback that both tasks call from onCancelled.
 */
package upper.duper.widget.lib.listener;

public interface CancelListener {
	
	public void onCancel();

}
