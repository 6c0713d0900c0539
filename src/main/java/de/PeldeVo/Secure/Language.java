/*
 * The two languages the plugin can use for its console messages.
 */
package de.PeldeVo.Secure;

public enum Language {

	German, English;
	
}
