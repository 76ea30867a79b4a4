package com.netease.yunxin.kit.roomkit.api

/**
 * 美颜类别定义
 */
enum class NERoomBeautyEffectType(val value: Int) {

    /**
     * 未知类型
     */
    UnknownType(-1),

    /**
     * 美牙
     */
    WhiteTeeth(0),

    /**
     * 亮眼
     */
    LightEye(1),

    /**
     * 美白
     */
    Whiten(2),

    /**
     * 磨皮
     */
    Smooth(3),

    /**
     * 瘦鼻
     */
    SmallNose(4),

    /**
     * 大眼间距
     */
    EyeDis(5),

    /**
     * 眼角
     */
    EyeAngle(6),

    /**
     * 嘴型
     */
    Mouth(7),

    /**
     * 大眼
     */
    BigEye(8),

    /**
     * 小脸
     */
    SmallFace(9),

    /**
     * 下巴
     */
    Jaw(10),

    /**
     * 瘦脸
     */
    ThinFace(11),

    /**
     * 血色
     */
    FaceRuddy(12),

    /**
     * 长鼻
     */
    LongNose(13),

    /**
     * 人中
     */
    Philtrum(14),

    /**
     * 嘴角
     */
    MouthAngle(15),

    /**
     * 圆眼
     */
    RoundEye(16),

    /**
     * 开眼角
     */
    EyeCorner(17),

    /**
     * V脸
     */
    VFace(18),

    /**
     * 下颚骨
     */
    UnderJaw(19),

    /**
     * 窄脸
     */
    NarrowFace(20),

    /**
     * 颧骨
     */
    CheekBone(21),

    /**
     * 锐化
     */
    FaceSharpen(22)
}
