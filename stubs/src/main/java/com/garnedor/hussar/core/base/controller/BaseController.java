// Stand-in for the platform's BaseController: the common superclass of controllers.
package com.garnedor.hussar.core.base.controller;

/**
 * Controller 基类
 */
public abstract class BaseController {
}
