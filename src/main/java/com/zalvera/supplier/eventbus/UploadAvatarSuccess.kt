package com.zalvera.supplier.eventbus

/**
 * 更新头像成功事件
 */
class UploadAvatarSuccess
