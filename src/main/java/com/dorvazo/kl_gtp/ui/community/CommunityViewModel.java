/*
 * Empty ViewModel with no state or methods beyond its no-argument constructor.
 */
package com.dorvazo.kl_gtp.ui.community;

import androidx.lifecycle.ViewModel;

public class CommunityViewModel extends ViewModel {

    public CommunityViewModel() {

    }

}
