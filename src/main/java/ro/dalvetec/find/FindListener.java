/*
 * Callbacks with no arguments, called when a find starts and stops.
 */
package ro.dalvetec.find;

public interface FindListener {
	
	void onStart();
	void onStop();

}
