/*
 * Wrapper around a list of CaiNiLikeItem; getLikes returns null until the field is filled.
 */
package com.dorvazo.kl_gtp.model;

import java.util.List;

public class CaiNiLikeList {
    private List<CaiNiLikeItem> likes;

    public List<CaiNiLikeItem> getLikes() {
        return likes;
    }
}
