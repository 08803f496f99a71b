package app.device.status;

/**
 * 设备模块状态值
 */
public enum DeviceErrorCode {
    /**
     * SUCCESS is the only constant meaning the operation worked; every other value names a
     * distinct failure reason.
     */
    SUCCESS,
    FAILED,                     // 失败
    TIMEOUT,                    // 操作超时
    INVALID_DEVICE_PARAMETERS,  // 无效的设备参数
    DEVICE_ALREADY_OPEN,        // 设备已经打开
    INVALID_PORT_NUMBER,        // 无效串口号
    INVALID_IP_ADDRESS,         // 无效IP地址
    INVALID_CALLBACK_OBJECT,    // 无效数据回调接口
    BLUETOOTH_IS_NOT_SUPPORT,   // 设备不支持蓝牙
    OPEN_BLUETOOTH,             // 请打开蓝牙
    PORT_IS_NOT_OPEN,           // 串口未打开
    INVALID_BLUETOOTH_ADDRESS,  // 蓝牙地址无效
    PORT_IS_DISCONNECT,         // 串口已断开连接
}
