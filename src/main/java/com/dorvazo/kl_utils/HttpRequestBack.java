/*
 * Callback interface: success receives one parsed server response as a ResponseDto.
 */
package com.dorvazo.kl_utils;

import com.dorvazo.kl_utils.model.ResponseDto;

public interface HttpRequestBack {
    void success(ResponseDto responseDto);
}
