package im.valmeno.xrb.http.user
