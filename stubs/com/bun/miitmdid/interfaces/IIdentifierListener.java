// Stand-in for the device identifier SDK (com.bun.miitmdid), which no registry serves: see README.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean support, IdSupplier idSupplier);
}
