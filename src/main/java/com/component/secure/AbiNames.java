package com.component.secure;

//Represents the supported abi's
/**
 <p>AbiNames serve specifically for ABI matching only.</p>
 <p>Supporting ABIs : ARM/x86 ABIs.</p>
 <p>No default return for unknowns; an unknown value throws an exception.</p>
 <p>Example of map key conversions to outside (actual) literals:</p>
 <pre>
 String result = AbiNames.abiName(3);
 to get "armeabi-v7a" as output

 Map&lt;String,ZipEntryHolder&gt; entries=zipFileHolder.getEntries();
 entries.containsKey(AbiNames.abiName(3));
 entries.get(AbiNames.abiName(4));
 </pre>
 */
public abstract class AbiNames {

    /**
     * Codes 1 to 4 map to lib folder names, which LibraryScanner matches by substring. Any other
     * code raises a NullPointerException through throw null.
     */
    public static String abiName(int abi) {
        if (abi == 1) return "x86";
        if (abi == 2) return "x86_64";
        if (abi == 3) return "armeabi-v7a";
        if (abi == 4) return "arm64-v8a";
        throw null;
    }

}
