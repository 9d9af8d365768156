/*
 * Wraps another completion item and answers each query overridden here by forwarding it to that
 * item, so the wrapper reports the same replacement range, text and ranking. Methods of
 * AbstractCompletionItem that are not overridden keep their base behaviour.
 */
package ro.dalvetec.contentcompletion;

import ro.dalvetec.contentcompletion.editor.model.CompletionItemKind;

public class DelegatingCompletionItem extends AbstractCompletionItem {

	/**
	 * Every forwarding method reads this item; it is set once and never replaced.
	 */
	private final CompletionItem delegate;

	/**
	 * The delegate is stored as given, with no check, so a null makes each later call fail.
	 */
	public DelegatingCompletionItem(CompletionItem delegate) {
		this.delegate = delegate;
	}

	@Override
	public int getReplacementStart(){
		return delegate.getReplacementStart();
	}

	@Override
	public int getReplacementEnd(){
		return delegate.getReplacementEnd();
	}

	@Override
	public String getDocumentation(){
		return delegate.getDocumentation();
	}

	@Override
	public CompletionItemKind getKind() {
		return delegate.getKind();
	}

	@Override
	public int getPriority() {
		return delegate.getPriority();
	}

	@Override
	public int getImportance() {
		return delegate.getImportance();
	}

	@Override
	public String getSuffix() {
		return delegate.getSuffix();
	}

	@Override
	public int getPresentPosition() {
		return delegate.getPresentPosition();
	}

	@Override
	public String getRenderString() {
		return delegate.getRenderString();
	}

	@Override
	public boolean isDeprecated() {
		return delegate.isDeprecated();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}
}
