package br.com.beltebex.project;

/**
 * Holds constants generated from the Android manifest, so editing them here does not change the
 * manifest.
 */
public final class Manifest
{
	public static final class permission
	{
		/* A permission to receive GCM intents only from the application. */
		public static final String C2D_MESSAGE = "br.com.beltebex.focoOnline2021.permission.C2D_MESSAGE";
	}
}
