package com.lanrino.ioioscript;

/**
 * A script object that knows the id the script refers to it by.
 */
public interface IBase {

	void SetId(String id);
}
