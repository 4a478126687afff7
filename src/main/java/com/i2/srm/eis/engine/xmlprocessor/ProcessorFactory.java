package com.i2.srm.eis.engine.xmlprocessor;

/**
 * <p>Description : ProcessorFactory returns the DocumentProcessor
 * implementation (ElectricDOMProcessorImpl) from the factory method
 * createProcessor().
 * </p>
 */

public class ProcessorFactory
{
  private ProcessorFactory() {}

  private static ProcessorFactory factory = null;
  private static String ProcessingImpl = null;
  private static String Adapter = null;

  /**
   * Returns a new factory on every call. The static factory field is never assigned.
   */
  public static ProcessorFactory getInstance()
  {
    // a new factory on every call, no shared instance
    return new ProcessorFactory();

  }

  /**
   * Returns a new processor on each call, since the processor keeps per-parse state in fields.
   */
  public DocumentProcessor createProcessor()
  {
    return new ElectricDOMProcessorImpl();
  }
}
