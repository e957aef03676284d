/*
 * Serializable response carrying upload credentials, bucket, endpoint, expiration, target key,
 * token, base URL and policy; kotlinx.serialization fills any field missing from the payload with
 * its empty-string default.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

@Serializable
data class FileUploadSignatureR(
    //accessKeyId
    var accessKeyId: String = "",
    //accessKeySecret
    var accessKeySecret: String = "",
    //文件上传空间
    var bucket: String = "",
    //endpoint
    var endpoint: String = "",

    //过期时间
    var expiration: String = "",
    //上传文件的key
    var key: String = "",
    //安全令牌
    var securityToken: String = "",
    //文件的baseUrl
    var baseUrl: String = "",
    //上传策略
    var policy: String = ""
)
