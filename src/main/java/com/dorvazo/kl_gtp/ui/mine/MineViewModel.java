package com.dorvazo.kl_gtp.ui.mine;

import androidx.lifecycle.ViewModel;

/**
 * Empty view model; MineFragment fetches it but reads no state from it.
 */
public class MineViewModel extends ViewModel {

    public MineViewModel() {

    }

}
