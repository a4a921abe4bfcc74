/*
 * Single callback that receives the clicked chart point as a string.
 */
package br.com.beltebex.project.Interface;

public interface LineChartInterface {

  void onPointClick(String point);

}
