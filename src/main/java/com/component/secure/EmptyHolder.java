package com.component.secure;

final class EmptyHolder {
    // The hooks run before each load attempt; this holder has none to run.
    void digitalSignatureCorrupted() {}
}
