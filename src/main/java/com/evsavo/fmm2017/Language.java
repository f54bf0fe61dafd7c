/*
 * A singleton that turns a numeric id into a user text, looking the string resource up by name on
 * every call.
 */
package com.evsavo.fmm2017;

/**
 * Texts shown to the user, by id. Each id is the string resource translation_ followed by it.
 */
public class Language {
	private static final Language instance = new Language();

	public static Language get_instance() {
		return instance;
	}

	public String get_translation( int id ) {
		// Uses the context saved by installState.checkInstallSituation.
		int resource_id = installState.this_context.getResources().getIdentifier( "translation_" + id, "string", installState.this_context.getPackageName() );
		return installState.this_context.getString( resource_id );
	}
}
