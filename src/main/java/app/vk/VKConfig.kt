package app.vk

/** VK sign-in is on; its app id is the host's com_vk_sdk_AppId resource. */
class VKConfig
