package com.flyjingfish.android_aop_annotation.aop_anno

/**
 * 这个注解是替换被注解方法中修改继承关系时的父类或接口使用的
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class AopModifyExtendsClass(
    val extendsClassName: String,
    val isParent: Boolean = false,
    val targetClassName: String
)
