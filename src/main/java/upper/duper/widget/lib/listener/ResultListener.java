/*
 * Callback that receives a task's outcome, which can be null for weather.
 */
package upper.duper.widget.lib.listener;

public interface ResultListener<T> {
	
	public void onResult(T result);

}
