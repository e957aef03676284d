package cn.valmeno.xrb.file.service.api;

import im.valmeno.xrb.http.BaseRes;
import im.valmeno.xrb.http.file.FileDownloadSignatureUrlR;
import im.valmeno.xrb.http.file.FileUploadSignatureR;

import retrofit2.Call;
import retrofit2.v.e_2;
import retrofit2.v.q;

public interface FileApi {

    /**
     * Asks the server for upload credentials and a target for one file, sent with the kanban and
     * card ids.
     */
    @e_2("file/upload/signature")
    Call<BaseRes<FileUploadSignatureR>> getUploadSignature(@q("name") String name,
                                                           @q("fileExtension") String fileExtension,
                                                           @q("fileLength") Long fileLength,
                                                           @q("kanbanId") String kanbanId,
                                                           @q("cardId") String cardId);

    /**
     * Resolves fileUrl into a download url, sent with the card id.
     */
    @e_2("file/download/url")
    Call<BaseRes<FileDownloadSignatureUrlR>> getDownloadUrl(@q("fileUrl") String fileUrl, @q("cardId") String cardId);

}
