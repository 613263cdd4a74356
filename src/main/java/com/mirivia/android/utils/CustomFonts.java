/*
 * Keeps one process-wide set of four typefaces that text reads through the getters.
 * setupCustomFonts fills all four slots from one base face and sets the enabled flag. Each
 * single-style setup replaces one slot and never touches the flag, so it can run before or after
 * the full setup, and the last call wins for that slot. Until some setup has run, every getter
 * returns null.
 */
package com.mirivia.android.utils;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.mirivia.android.R;

/**
 * Holds the app's typefaces. setupCustomFonts loads the asset CUSTOM_FONT_REGULAR names (or the
 * family USE_DEFAULT_FONT names when no asset is given) and derives bold, italic and bold-italic
 * from it; only then isEnabled is true and every text uses these fonts. The single-style setups
 * serve the title alone (CUSTOM_FONT_FOR_TITLE X, I, B or N) and leave isEnabled false.
 */
public class CustomFonts {

	/**
	 * Created eagerly with the class, so getInstance never returns null, and the static setups all
	 * write into this one object.
	 */
	private static CustomFonts instance = new CustomFonts();

	private boolean enabled = false;
	private Typeface normalFont = null;
	private Typeface boldFont = null;
	private Typeface italicFont = null;
	private Typeface boldItalicFont = null;

	private CustomFonts() {
	}

	public static CustomFonts getInstance() {
		return instance;
	}

	public static void setupCustomFonts(Resources res, AssetManager assets) {
		Typeface base = getBaseFont(res, assets);
		// When the configured asset cannot be loaded nothing changes: all four slots keep their
		// earlier values and enabled stays as it was.
		if (base != null) {
			instance.normalFont = base;
			// All three styled faces are derived from the same base, so the whole set shares one
			// family.
			instance.boldFont = Typeface.create(base, Typeface.BOLD);
			instance.italicFont = Typeface.create(base, Typeface.ITALIC);
			instance.boldItalicFont = Typeface.create(base, Typeface.BOLD_ITALIC);
			instance.enabled = true;
		}
	}

	public static void setupCustomBoldItalicFont(Resources res, AssetManager assets) {
		// Unlike setupCustomFonts, this always assigns: when the asset fails, the slot gets the
		// system default face of that style instead of keeping its old value.
		instance.boldItalicFont = getStyledFont(res, assets, Typeface.BOLD_ITALIC);
	}

	public static void setupCustomItalicFont(Resources res, AssetManager assets) {
		instance.italicFont = getStyledFont(res, assets, Typeface.ITALIC);
	}

	public static void setupCustomBoldFont(Resources res, AssetManager assets) {
		instance.boldFont = getStyledFont(res, assets, Typeface.BOLD);
	}

	public static void setupCustomNormalFont(Resources res, AssetManager assets) {
		instance.normalFont = getStyledFont(res, assets, Typeface.NORMAL);
	}

	/**
	 * The asset named by CUSTOM_FONT_REGULAR, else the family named by USE_DEFAULT_FONT (an unknown
	 * family gives the system default). Null when the asset cannot be read.
	 */
	private static Typeface getBaseFont(Resources res, AssetManager assets) {
		String asset = res.getString(R.string.CUSTOM_FONT_REGULAR);
		// An empty resource string means no asset is configured and selects the family-name path
		// below.
		if (asset.length() > 0) {
			try {
				// createFromAsset throws a RuntimeException when the asset is missing or
				// unreadable; the catch turns that into null so callers can fall back.
				return Typeface.createFromAsset(assets, asset);
			} catch (RuntimeException e) {
				return null;
			}
		}
		return Typeface.create(res.getString(R.string.USE_DEFAULT_FONT), Typeface.NORMAL);
	}

	private static Typeface getStyledFont(Resources res, AssetManager assets, int style) {
		Typeface base = getBaseFont(res, assets);
		// Every call reloads the base from resources and assets, so nothing is cached between the
		// four single-style setups.
		return base != null ? Typeface.create(base, style) : Typeface.defaultFromStyle(style);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Typeface getNormalFont() {
		return normalFont;
	}

	public Typeface getBoldFont() {
		return boldFont;
	}

	public Typeface getItalicFont() {
		return italicFont;
	}

	public Typeface getBoldItalicFont() {
		return boldItalicFont;
	}
}
