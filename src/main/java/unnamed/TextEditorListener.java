package unnamed;

/**
 * Told by a TextEditor when its text is confirmed.
 */
public interface TextEditorListener {

	void onNameChosen(String name);
}
