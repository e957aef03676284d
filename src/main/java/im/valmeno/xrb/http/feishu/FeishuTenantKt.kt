package im.valmeno.xrb.http.feishu
