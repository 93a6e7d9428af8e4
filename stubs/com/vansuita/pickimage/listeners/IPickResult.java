// Stand-in for the PickImage library (com.vansuita.pickimage), which no registry serves.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult result);
}
