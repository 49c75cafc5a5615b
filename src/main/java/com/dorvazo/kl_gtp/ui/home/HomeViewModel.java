package com.dorvazo.kl_gtp.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * Empty view model; the home tabs fetch it but read no state from it.
 */
public class HomeViewModel extends ViewModel {

    public HomeViewModel() {

    }

}
