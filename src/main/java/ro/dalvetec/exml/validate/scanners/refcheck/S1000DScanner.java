/*
 * Runs publication-module validation and completeness checking through a PmValidator and returns
 * the collected problems, or null when there are none. Progress text and cancellation go through a
 * ScanStatusListener held in a static thread-local. onStarted stores the listener and onFinished
 * removes it, so they must bracket validate on the same thread for updates to appear. Without a
 * listener the scan still runs, silently and without cancellation.
 */
package ro.dalvetec.exml.validate.scanners.refcheck;

import java.io.Reader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.validate.S1000DCompletenessValidationUnitAdvancedSettingsPO;
import ro.dalvetec.exml.editor.validate.ScanStatusListener;
import ro.dalvetec.exml.editor.validate.ValidationTask;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.exml.validate.ValidationListener;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;

/**
 * Scanner running the S1000D PM validation and completeness check.
 */
public class S1000DScanner extends BaseScanner implements ValidationListener {

	private static final Logger LOG = LoggerFactory.getLogger(S1000DScanner.class);

	/**
	 * Class name of the S1000D extensions bundle
	 */
	static final String BUNDLE_CLASS_NAME = "ro.dalvetec.ecss.extensions.s1000d.S1000DExtensionsBundle";

	private final PmValidator validationModel;
	/**
	 * Static and per thread, so all instances see the listener registered by the validation
	 * running on the current thread.
	 */
	private static final ThreadLocal<ScanStatusListener> statusListener = new ThreadLocal<>();


	/**
	 * Creates the scanner without advanced settings.
	 */
	public S1000DScanner() {
		this((S1000DCompletenessValidationUnitAdvancedSettingsPO) null);
	}


	public S1000DScanner(S1000DCompletenessValidationUnitAdvancedSettingsPO options) {
		this(new PmValidator(new DefaultBatchValidator(options), options));
	}


	/**
	 * Lets a prepared PmValidator be passed in directly.
	 */
	S1000DScanner(PmValidator validationModel) {
		this.validationModel = validationModel;
	}


	public static boolean isEnabledForDocumentTypes() {
		return hasS1000DBundle(DocumentTypeRepository.getInstance().getDocumentEnabledTypeDescriptors());
	}

	/**
	 * A null array or null entries count as no S1000D type; the loop stops at the first match.
	 */
	static boolean hasS1000DBundle(DocumentTypePO[] types) {
		boolean result = false;
		if (types != null) {
			for (DocumentTypePO po : types) {
				if (isS1000DType(po)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private static boolean isS1000DType(DocumentTypePO po) {
		return po != null && BUNDLE_CLASS_NAME.equals(po.getExtensionsBundleClassName());
	}


	@Override
	protected List<DocumentPositionedInfo> validate(final String systemID, Reader reader, int startOffset, int length) {
		ScannerRegistry.startScan(getEngineName(), systemID, null);
		final List<DocumentPositionedInfo> result = new ArrayList<>();

		// A one-element array serves as a counter that the anonymous listener can increment,
		// because captured locals must be effectively final.
		final int[] processed = new int[1];
		ProgressListener monitor = new ProgressListener() {

			@Override
			public void onModuleStart(URL moduleUrl) {
				processed[0]++;
				ScanStatusListener listener = statusListener.get();
				if (listener != null) {
					listener.scanningStatusChanged(MessageFormat.format(messages.getString("Processed_resources"),
							Integer.valueOf(processed[0])));
				}
			}

			@Override
			public void onModuleProgress(URL moduleUrl, int done, int total) {
				ScanStatusListener listener = statusListener.get();
				if (listener != null) {
					listener.scanningStatusChanged(MessageFormat.format(
							messages.getString("S1000D_validating_data_modules"),
							Integer.valueOf(done), Integer.valueOf(total)));
				}
			}

			@Override
			public boolean isCancelled() {
				// Cancellation is possible only while a listener is registered.
				var listener = statusListener.get();
				return listener != null && listener.checkRequestToStop();
			}
		};

		ScanStatusListener listener = statusListener.get();
		if (listener != null) {
			listener.scanStarted();
		}

		try {
			final URL url = URLUtil.convertToURL(systemID);
			// A system ID that cannot become a URL produces a single error keyed
			// S1000D-FOLDER-NOT-ACCESSIBLE instead of a validation run.
			if (url != null) {
				validationModel.validateInto(url, reader, monitor, result);
			} else {
				DocumentPositionedInfo dpi =
						new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR,
								MessageFormat.format(messages.getString("S1000D_folder_cannot_be_listed"), systemID), systemID);
				dpi.setErrorKey("S1000D-FOLDER-NOT-ACCESSIBLE");
				dpi.setEngineName(getEngineName());
				result.add(dpi);
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			// Any failure is logged and reported as one problem built by PmValidator.checkFailure,
			// together with whatever was collected before it.
			result.add(PmValidator.checkFailure(e, systemID));
		} finally {
			// Read again in finally so scanEnded is sent even when validation throws.
			listener = statusListener.get();
			if (listener != null) {
				listener.scanEnded();
			}
		}

		ScannerRegistry.endScan(result.size());

		return result.isEmpty() ? null : result;
	}

	@Override
	public void onStarted(ValidationTask listener) {
		statusListener.set(listener);
	}

	@Override
	public void onFinished() {
		statusListener.remove();
	}

	@Override
	protected String getEngineName() {
		return "S1000D PM Validation and Completeness Check";
	}

	@Override
	protected long getPriority() {
		return 64;
	}
}
