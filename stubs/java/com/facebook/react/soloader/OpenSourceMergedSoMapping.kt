// Stand-in for React Native's OpenSourceMergedSoMapping (host runtime): the merged native library
// map that SoLoader is given; no native library exists in this host.
package com.facebook.react.soloader

object OpenSourceMergedSoMapping
