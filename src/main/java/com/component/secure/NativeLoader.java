package com.component.secure;

import android.content.Context;

import java.util.Map;

/***
 * <p>NativeLoader is a singleton utility class that loads native (JNI) libraries
 * in Android applications. It provides fallback logic, ZIP-based APK scanning,
 * ABI matching, and runtime hooks.</p>
 * <p>
 * <b>Functionality Overview:</b><br>
 * 1. <b>Normal Library Load:</b> Tries <code>System.loadLibrary(name)</code> directly first.<br><br>
 * 2. <b>APK ZIP Fallback:</b> If normal loading fails, it scans APK paths for matching <code>.so</code> files.<br><br>
 * 3. <b>ABI Matching:</b> Tries the entries of the device-supported ABIs first, in priority order.<br><br>
 * 4. <b>Runtime Hooks:</b> Runs hooks before each library load.<br><br>
 * 5. <b>Extraction:</b> Uses {@link NativeLibExtractor} to extract {@link ZipEntryHolder} entries to internal storage.<br><br>
 * 6. <b>Strategies:</b> If no supported ABI entry loads, every other found entry is tried as well.
 * <p>
 * <p>
 * <b>Core Helper Classes:</b><br>
 * <ul>
 *   <li>{@link AppPaths} - Provides APK paths from context.</li>
 *   <li>{@link LibraryScanner} - Scans APK paths for matching .so files using ZipFile.</li>
 *   <li>{@link NativeLibExtractor} - Extracts native libraries to internal storage.</li>
 *   <li>{@link AbiSelector} - Determines device-supported ABIs in priority order.</li>
 *   <li>{@link ZipEntryHolder} - Holds a found ZipEntry and its extraction state.</li>
 *   <li>{@link LoadLogger} - Logging utility for debugging and monitoring load phases.</li>
 *   <li>{@link EmptyHolder} - Hook run before loading.</li>
 * </ul>
 * <p>
 * <b>Supported ABIs:</b> Defined by {@link AbiNames} and dynamically selected via {@link AbiSelector}.
 * <br><br> Covers main ARM/x86 ABIs.
 */
final class NativeLoader {
	/**
	 * Created once by getInstance; the context and printLogs passed to later calls have no effect.
	 */
	private static NativeLoader instance;
	private final EmptyHolder hooks;
	private final LibraryScanner scanner;
	private final AbiSelector abiSelector;
	private final NativeLibExtractor extractor;
	private final LoadLogger logger;

	/***
	 * Private constructor of NativeLoader.
	 *
	 * @param scanner used to scan APK library entries
	 * @param extractor used to extract native libraries to internal storage
	 * @param hooks runtime hook run before each load attempt
	 * @param abiSelector used to determine supported ABIs for the current device
	 */
	private NativeLoader(LibraryScanner scanner,
	                     NativeLibExtractor extractor,
	                     EmptyHolder hooks,
	                     AbiSelector abiSelector,
			     boolean printLogs) {

		this.scanner = scanner;
		this.extractor = extractor;
		this.hooks = hooks;
		this.abiSelector = abiSelector;
		logger = printLogs ? LoadLogger.SHORT_LOGGER : LoadLogger.LONG_LOGGER;
	}

	/***
	 *Returns the singleton instance of NativeLoader.
	 <p>
	 * Initializes the loader on first access with APK paths, ABI support, and extraction strategy.
	 <p>
	 * Ensures thread-safe initialization using double-checked locking.
	 * 
	 * @param context Android context required to resolve APK paths and storage directories
	 */
	static NativeLoader getInstance(Context context, boolean printLogs) {
		if (instance == null) {
			synchronized (NativeLoader.class) {
				if (instance == null) {
					// The base APK comes first and split APKs follow, so the scanner searches them
					// in that order.
					String[] apkPaths = AppPaths.getApkPaths(context);
					LibraryScanner scanner = new LibraryScanner(apkPaths);
					NativeLibExtractor extractor = new NativeLibExtractor(context.getFilesDir());
					instance = new NativeLoader(scanner, extractor, new EmptyHolder(), new AbiSelector(), printLogs);
				}
			}
		}
		return instance;
	}

	/**
	 * Attempts to load the specified native library using multiple fallback strategies.
	 *
	 * <ul>
	 *     <li>First tries direct {@code System.loadLibrary(libName)}.</li>
	 *     <li>If that fails, scans APK ZIPs to match ABI and extract the correct native lib manually.</li>
	 *     <li>Runs hooks before each load and extracts libs that are not extracted yet.</li>
	 *     <li>If all attempts fail, it fails with an exception.</li>
	 * </ul>
	 *
	 * @param libName the name of the native library to load
	 * @throws Throwable if the loading process fails completely
	 */
	final void loadLibrary(String libName) {
        // A null or empty name is rejected before any logging or load attempt. The Throwable with
        // message "0" is thrown unchecked through sneakyThrow.
        if (libName==null||libName.isEmpty()){
            throw sneakyThrow(new Throwable("0"));
        }

        // The logs are reset on each call, so lastMessage and printAndClear cover only this
        // library.
        logger.messages = new StringBuilder("");
        logger.details = new StringBuilder("");
        logger.append(libName + ">", "");

        try {
            hooks.digitalSignatureCorrupted();   // runtime hook execution
            // A plain name such as "nvcsec" is resolved by the system loader. On success no APK is
            // scanned.
            System.loadLibrary(libName);        // First try standard loading
            logger.append("z", "");
            LoadLogger.lastMessage = logger.messages.toString();
            return;
        } catch (Throwable e) {
            // Any Throwable, including UnsatisfiedLinkError, falls through to the APK scan.
            logger.append("1", e.getMessage());
            // Continue to fallback strategies
        }
            
	    hooks.digitalSignatureCorrupted();      //For running hooks before extraction
            // The scanner matches entries by file name, so the name is mapped to the platform
            // form. For example, "nvcsec" becomes "libnvcsec.so". A name with only the prefix or
            // only the suffix is mapped too, so "libfoo" becomes "liblibfoo.so".
            if (!libName.startsWith("lib") || !libName.endsWith(".so")) {
                libName = System.mapLibraryName(libName);
            }
            logger.append("M", libName);
            //scanning entire ZIP for all libs
            ZipFileHolder archive = scanner.findLibraries(libName, logger);
            Map<String, ZipEntryHolder> entries = archive.getEntries();

            // No APK holds a matching entry. The log is thrown as a Throwable's message (throw null
            // is not reached).
            if (entries.keySet().size() == 0) {
                logger.append("a", "");
                logger.append("E", "");
                try { logger.flushAndThrow(); } catch (Throwable t) { throw sneakyThrow(t); }
                throw null;
            }
            
            // index counts the device ABIs that were tried. It stays 0 only when the selector
            // reports none.
            int index = 0;
            for (String abi : abiSelector.getAbis()) {
                index++;
                ZipEntryHolder entryHolder = entries.get(abi);

                if (entryHolder != null) {
                    // An entry extracted by an earlier call is loaded from its path without being
                    // extracted again.
                    if (entryHolder.isPending()) {
                        // A failed extraction skips this ABI, and the next one in priority order
                        // is tried.
                        if (!extractor.extractLib(abi, entryHolder, libName)) {
                            logger.append("d", abi);
                            continue;
                        }
                    } else {
                        logger.append("e", abi);
                    }

                    try {
                        String path = entryHolder.getExtractedPath();
                        logger.append("f", path);
                       
                       //Run hooks before loading the extracted .so file
                        hooks.digitalSignatureCorrupted();
                        
                        //load lib from extracted path
                        System.load(path);
                        
                        // The scanned APKs stay open while entries are tried, and they are closed
                        // here before returning.
                        archive.closeAll();
                        LoadLogger.lastMessage = logger.messages.toString();
                        return;
                    } catch (Throwable loadError) {
                        logger.append("2", loadError.getMessage());
                    }
                } else {
                    logger.append("c", abi);
                }
            }
            if (index == 0) logger.append("b", "");

            // This second pass tries every found entry that is still pending. That includes
            // "unknowns" keys and ABIs the device did not report. Entries extracted in the first
            // pass are not tried again.
            for (String abi : entries.keySet()) {
                ZipEntryHolder entryHolder = entries.get(abi);
                if (entryHolder != null && entryHolder.isPending()) {
                        if (!extractor.extractLib(abi, entryHolder, libName)) {
                            logger.append("g", abi);
                            continue;
                        }

                        try {
                            String path = entryHolder.getExtractedPath();
                            logger.append("i", path);

                            //Run hooks before loading the extracted .so file
                            hooks.digitalSignatureCorrupted();

                            //load lib from extracted path
                            System.load(path);

                            archive.closeAll();
                            LoadLogger.lastMessage = logger.messages.toString();
                            return;
                        } catch (Throwable loadError) {
                            logger.append("3", loadError.getMessage());
                        }
                } else {
                    logger.append("j", abi);
                }
            }
            archive.closeAll();
            try { logger.flushAndThrow(); } catch (Throwable t) { throw sneakyThrow(t); }
            // Every entry failed, so the scanned APKs are closed and the log is thrown as a
            // Throwable's message.
            throw null;
	}

	// Rethrows a checked throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape without a throws clause. The return
		// type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
