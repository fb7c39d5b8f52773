/*
 * No-argument callback that both tasks call at the end of onPreExecute.
 */
package upper.duper.widget.lib.listener;

public interface StartListener {
	
	public void onStart();

}
