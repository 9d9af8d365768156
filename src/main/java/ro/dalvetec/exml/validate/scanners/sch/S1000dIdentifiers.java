package ro.dalvetec.exml.validate.scanners.sch;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;

import ro.dalvetec.basic.io.ResourceUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Helpers to build S1000D identifiers (DMC, PMC, issue and language codes) and
 * to resolve referenced resources by their code: first through the resource URI
 * resolver, then as a neighbour with an XML extension.
 */
public final class S1000dIdentifiers {

	/** Class logger. */
	private static final Logger logger = LoggerFactory.getLogger(S1000dIdentifiers.class.getName());

	/** The dash separator used in DMC, PMC and issue codes. */
	private static final char DASH = '-';

	/** The underscore separator used before optional designations. */
	private static final char UNDERSCORE = '_';

	/** The file extensions tried when resolving a resource by its code. */
	private static final String[] EXTENSIONS = { ".XML", ".xml" };

	/**
	 * A valid S1000D resource name: three underscore-separated parts made of
	 * alphanumeric characters and dashes.
	 */
	private static final Pattern RESOURCE_NAME_PATTERN = Pattern.compile("[A-Za-z0-9\\-]+_[A-Za-z0-9\\-]+_[A-Za-z0-9\\-]+");

	/**
	 * Private constructor, utility class.
	 */
	private S1000dIdentifiers() {
	}

	/**
	 * Builds the Data Module Code (DMC) from the <code>dmCode</code> attributes,
	 * without any optional designation.
	 *
	 * @param atts The attributes of the <code>dmCode</code> element; may be
	 *   {@code null}, in which case {@code null} is returned.
	 *
	 * @return The DMC (e.g. <code>DMC-S1000D-A-04-05-0305A-035JCC-D</code>), or
	 *   {@code null} if a mandatory attribute is missing.
	 */
	public static String buildDmcCode(final Attributes atts) {
		String retVal;
		if (atts == null) {
			retVal = null;
		} else {
			final String modelIdentCode = atts.getValue("modelIdentCode");
			final String systemDiffCode = atts.getValue("systemDiffCode");
			final String systemCode = atts.getValue("systemCode");
			final String subSystemCode = atts.getValue("subSystemCode");
			final String subSubSystemCode = atts.getValue("subSubSystemCode");
			final String assyCode = atts.getValue("assyCode");
			final String disassyCode = atts.getValue("disassyCode");
			final String disassyCodeVariant = atts.getValue("disassyCodeVariant");
			final String infoCode = atts.getValue("infoCode");
			final String infoCodeVariant = atts.getValue("infoCodeVariant");
			final String itemLocationCode = atts.getValue("itemLocationCode");
			// All eleven attributes must be present, or null is returned. Empty values are
			// accepted.
			if (modelIdentCode != null && systemDiffCode != null && systemCode != null
					&& subSystemCode != null && subSubSystemCode != null && assyCode != null
					&& disassyCode != null && disassyCodeVariant != null && infoCode != null
					&& infoCodeVariant != null && itemLocationCode != null) {
				final StringBuilder code = new StringBuilder("DMC-");
				// Some pairs are joined without a dash. E.g. model S1000D, diff A, system 00, sub
				// 0, subsub 0, assy 00, disassy 00, variant A, info 040, info variant A, location
				// D gives "DMC-S1000D-A-00-00-00-00A-040A-D".
				code.append(modelIdentCode)
						.append(DASH).append(systemDiffCode).append(DASH).append(systemCode)
						.append(DASH).append(subSystemCode).append(subSubSystemCode)
						.append(DASH).append(assyCode)
						.append(DASH).append(disassyCode).append(disassyCodeVariant)
						.append(DASH).append(infoCode).append(infoCodeVariant)
						.append(DASH).append(itemLocationCode);
				final String learnCode = atts.getValue("learnCode");
				final String learnEventCode = atts.getValue("learnEventCode");
				// The learn suffix needs both attributes; one alone is ignored.
				if (learnCode != null && learnEventCode != null) {
					code.append(DASH).append(learnCode).append(learnEventCode);
				}
				retVal = code.toString();
			} else {
				retVal = null;
			}
		}
		return retVal;
	}

	/**
	 * Builds the S1000D issue code ({@code issueNumber-inWork}) of an
	 * <code>issueInfo</code> element.
	 *
	 * @param atts The attributes of the <code>issueInfo</code> element.
	 *
	 * @return The issue code (e.g. {@code 001-00} for issue 001 in work 00), or
	 *   {@code null} if a mandatory attribute is missing.
	 */
	public static String buildIssueCode(final Attributes atts) {
		String retVal = null;
		if (atts != null) {
			final String issueNumber = atts.getValue("issueNumber");
			final String inWork = atts.getValue("inWork");
			if (issueNumber != null && inWork != null) {
				// E.g. issueNumber "001" and inWork "00" give "001-00". Case is kept as given.
				retVal = issueNumber + DASH + inWork;
			}
		}
		return retVal;
	}

	/**
	 * Builds the S1000D language code ({@code languageIsoCode-countryIsoCode}) of a
	 * <code>language</code> element.
	 *
	 * @param atts The attributes of the <code>language</code> element.
	 *
	 * @return The language code (e.g. {@code EN-GB}), or {@code null} if a
	 *   mandatory attribute is missing.
	 */
	public static String buildLanguageCode(final Attributes atts) {
		String retVal = null;
		if (atts != null) {
			final String languageIsoCode = atts.getValue("languageIsoCode");
			final String countryIsoCode = atts.getValue("countryIsoCode");
			if (languageIsoCode != null && countryIsoCode != null) {
				// Locale.ROOT keeps upper-casing independent of the default locale, e.g. "en" and
				// "gb" give "EN-GB".
				retVal = languageIsoCode.toUpperCase(Locale.ROOT) + DASH + countryIsoCode.toUpperCase(Locale.ROOT);
			}
		}
		return retVal;
	}
	
	/**
	 * Builds the Publication Module Code (PMC), without any optional designation.
	 *
	 * @param atts The attributes of the <code>pmCode</code> element; may be
	 *   {@code null}, in which case {@code null} is returned.
	 *
	 * @return The PMC ({@code PMC-modelIdentCode-pmIssuer-pmNumber-pmVolume}), or
	 *   {@code null} if a mandatory attribute is missing.
	 */
	public static String buildPmcCode(final Attributes atts) {
		String retVal = null;
		if (atts != null) {
			final String modelIdentCode = atts.getValue("modelIdentCode");
			final String pmIssuer = atts.getValue("pmIssuer");
			final String pmNumber = atts.getValue("pmNumber");
			final String pmVolume = atts.getValue("pmVolume");
			if (modelIdentCode != null && pmIssuer != null && pmNumber != null
					&& pmVolume != null) {
				// Values are used as given, e.g. "S1000D", "C0419", "00001", "00" give
				// "PMC-S1000D-C0419-00001-00".
				retVal = "PMC" + DASH + modelIdentCode
						+ DASH + pmIssuer + DASH + pmNumber + DASH + pmVolume;
			}
		}
		return retVal;
	}

	/**
	 * Appends the optional language designation of {@code atts} to the given base
	 * code. The suffix is only appended when {@code basePart} already contains an
	 * underscore and the language fields of {@code atts} are present; otherwise
	 * {@code basePart} is returned unchanged.
	 *
	 * @param basePart The base code (e.g. a DMC or a PMC).
	 * @param atts     The attributes holding the language fields.
	 *
	 * @return The base code with the <code>_&lt;languageCode&gt;</code> suffix.
	 */
	public static String appendLanguage(final String basePart, final Attributes atts) {
		String retVal = basePart;
		final String language = buildLanguageCode(atts);
		// The language is appended only after an underscore already exists, so appendIssue must
		// run first. E.g. "DMC-X_001-00" becomes "DMC-X_001-00_EN-GB", but "DMC-X" stays
		// unchanged.
		if (basePart != null && language != null && basePart.indexOf(UNDERSCORE) != -1) {
			retVal = basePart + UNDERSCORE + language;
		}
		return retVal;
	}
	
	/**
	 * Appends the optional issue designation of {@code atts} to the given base code.
	 * When the issue fields are missing from {@code atts}, {@code basePart} is
	 * returned unchanged; {@code null} {@code basePart} is returned as-is.
	 *
	 * @param basePart The base code (e.g. a DMC or a PMC).
	 * @param atts     The attributes holding the issue fields.
	 *
	 * @return The base code with the <code>_&lt;issueCode&gt;</code> suffix.
	 */
	public static String appendIssue(final String basePart, final Attributes atts) {
		String retVal = basePart;
		final String issue = buildIssueCode(atts);
		// No underscore check here, so each call appends another issue suffix.
		if (basePart != null && issue != null) {
			retVal = basePart + UNDERSCORE + issue;
		}
		return retVal;
	}
	
	/**
	 * Resolves an S1000D resource by its code. Resolution order:
	 * <ol>
	 *   <li>the resource URI resolver is consulted with the resource name;</li>
	 *   <li>a neighbour of the referencing document with an XML extension as a
	 *       last resort.</li>
	 * </ol>
	 *
	 * @param baseUrl     The URL of the document that references the resource
	 *   (may be {@code null}).
	 * @param resourceName The code of the resource to resolve.
	 *
	 * @return The URL of the resolved resource, or {@code null} if it cannot be
	 *   resolved; if no {@code resourceName} is specified, {@code null} is
	 *   returned.
	 */
	public static URL resolveResource(final URL baseUrl, final String resourceName) {
		URL retVal = null;
		// A null or empty name returns null without consulting the resolver.
		if (resourceName != null && !resourceName.isEmpty()) {
			final String baseLocation = baseUrl != null ? baseUrl.toExternalForm() : null;
			// 1. Resolve by name using the resource URI resolver
			final String resolved = CatalogResolverFactory.getResourceURIResolver().resolveURI(resourceName,
					baseLocation);
			// A resolved string that converts to no URL is treated like no match.
			retVal = resolved != null ? URLUtil.convertToURL(resolved) : null;
			// 2. Fall back to a neighbour with an XML extension
			if (retVal == null) {
				retVal = resolveWithExtensions(baseUrl, resourceName);
			}
		}
		return retVal;
	}

	/**
	 * Tries to resolve a resource by its name against the location of the
	 * referencing document, by trying the known XML extensions.
	 *
	 * @param baseUrl  The URL of the document that references the resource.
	 * @param resourceName The code of the resource to resolve.
	 *
	 * @return The URL of the found resource, or {@code null} if it cannot be
	 *   resolved.
	 */
	private static URL resolveWithExtensions(final URL baseUrl, final String resourceName) {
		URL retVal = null;
		// The neighbour lookup needs a base URL and a name of exactly three underscore-separated
		// parts. A DMC with an issue but no language has only two parts and is never tried here.
		if (baseUrl == null || !isValidResourceName(resourceName)) {
			return retVal;
		}
		// ".XML" is tried before ".xml". The loop stops at the first existing file.
		for (int i = 0; retVal == null && i < EXTENSIONS.length; i++) {
			try {
				final URL candidate = new URL(baseUrl, resourceName + EXTENSIONS[i]);
				// We are only interested in existing resources
				ResourceUtil.checkResourceExists(candidate, false);
				// Reached only when checkResourceExists did not throw.
				retVal = candidate;
			} catch (final MalformedURLException e) {
				// Failures are only logged at debug level, and the next extension is tried.
				logger.debug("Could not resolve {} against {}", resourceName, baseUrl, e);
			} catch (final IOException e) {
				logger.debug("No {} next to {}: {}", resourceName, baseUrl, e.getMessage());
			}
		}
		return retVal;
	}

	/**
	 * @param name The name to check.
	 *
	 * @return {@code true} if the name matches the S1000D resource name pattern.
	 */
	static boolean isValidResourceName(final String name) {
		// matches() requires the whole name to fit the pattern. Dots and slashes are excluded, so
		// a name cannot step into another folder.
		return name != null && RESOURCE_NAME_PATTERN.matcher(name).matches();
	}
}
