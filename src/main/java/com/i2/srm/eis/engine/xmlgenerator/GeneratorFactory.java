/*
 * Lazily creates one shared factory whose createGenerator returns a new
 * ElectricDocumentGeneratorImpl on every call, so callers never share generator state.
 */
package com.i2.srm.eis.engine.xmlgenerator;

public class GeneratorFactory
{
  private static GeneratorFactory factory = null;

  private GeneratorFactory()
  {
  }

  public static GeneratorFactory getInstance()
  {
    if(factory==null)
      factory = new GeneratorFactory();

    return factory;
  }

  public DocumentGenerator  createGenerator( )
  {
    return new ElectricDocumentGeneratorImpl();
  }

}
