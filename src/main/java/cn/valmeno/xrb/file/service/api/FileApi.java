/*
 * Retrofit endpoints for the file service. One GET fetches the signature needed to upload a file,
 * given its name, extension, length and the kanban and card ids. The other turns a stored file URL
 * into a download URL for a card, and both return a Call wrapping a BaseRes payload.
 */
package cn.valmeno.xrb.file.service.api;

import im.valmeno.xrb.http.BaseRes;
import im.valmeno.xrb.http.file.FileDownloadSignatureUrlR;
import im.valmeno.xrb.http.file.FileUploadSignatureR;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FileApi {

    @GET("file/upload/signature")
    Call<BaseRes<FileUploadSignatureR>> getUploadSignature(@Query("name") String name,
                                                           @Query("fileExtension") String fileExtension,
                                                           @Query("fileLength") Long fileLength,
                                                           @Query("kanbanId") String kanbanId,
                                                           @Query("cardId") String cardId);

    @GET("file/download/url")
    Call<BaseRes<FileDownloadSignatureUrlR>> getDownloadUrl(@Query("fileUrl") String fileUrl, @Query("cardId") String cardId);

}
