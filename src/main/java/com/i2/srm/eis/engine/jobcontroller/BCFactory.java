package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.utils.JNDIHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBLocalHome;

/**
 * <p>Title: I2 Content Integrator - Engine </p>
 */

public class BCFactory {
  /*
   * Instance variable
   */
  private static BCFactory instance;

  /*
   * Make the constructor private.
   */
  private BCFactory() {
  }

  /**
   * returns the singleton instance of the class.
   *
   * @return the singleton instance
   */
  public static BCFactory instance() {
    // Lazy creation without synchronization, so concurrent first calls may each build an instance.
    if (instance == null) {
      instance = new BCFactory();
    }
    return instance;
  }

  /**
   * The method returns an Instance of BusinessController. It uses JNDIHelper
   * to find the EJBHome of BusinessController, and calls create on it.
   *
   * @param bcjndiName
   * @return the created BusinessController
   */
  public BusinessController getController(String bcjndiName) throws
      EISException {
    try {
      EJBLocalHome bchome = JNDIHelper.getBusinessControllerHome(bcjndiName);
      // The home's create method is called by reflection, so no home interface type is needed at
      // compile time.
      Method createMethod = bchome.getClass().getDeclaredMethod("create");
      // Throws ClassCastException if the bean is not a BusinessController; the final catch wraps
      // it.
      return (BusinessController) createMethod.invoke(bchome);
    } catch (NoSuchMethodException e) {
      throw new EISException(
          "BCFactory:getController:Excepton in creating Controller ", e);
    } catch (InvocationTargetException ite) {
      throw new EISException(
          "BCFactory:getController:Excepton in creating Controller ", ite);
    } catch (IllegalAccessException iae) {
      throw new EISException(
          "BCFactory:getController:Excepton in creating Controller ", iae);
    } catch (Exception ex) {
      throw new EISException("Exception while creating BusinessController", ex);
    }
  }

}
