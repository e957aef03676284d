package cn.valmeno.xrb.base.sdk.model
