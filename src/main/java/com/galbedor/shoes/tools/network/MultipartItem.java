package com.galbedor.shoes.tools.network;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One file part of a multipart upload.
 */
@Data
@AllArgsConstructor
public class MultipartItem {
    private String attachmentName;
    private String attachmentFileName;
    private byte[] fileBinary;
}
