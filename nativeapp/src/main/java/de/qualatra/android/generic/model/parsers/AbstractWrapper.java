/*
 * Base for wrappers that hand back one parsed result of type T.
 */
package de.qualatra.android.generic.model.parsers;

public abstract class AbstractWrapper<T> {

	public abstract T getResult();

}
