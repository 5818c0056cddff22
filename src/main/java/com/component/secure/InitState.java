/*
 * Three stages of library initialization, set on DeviceContext's shared state by LibLoadListener.
 */
package com.component.secure;

enum  InitState {
   UNINITIALIZED,
   IN_PROCESS,
   INITIALIZED;
}
