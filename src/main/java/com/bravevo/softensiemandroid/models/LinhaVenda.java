/*
 * Holds one item row, with a product id and description, quantity, unit price, line total,
 * exchange and bonus quantities, discount and surcharge values, and lot, validity, size and colour
 * strings. It implements Parcelable so Android can pass it between components. A Parcel carries no
 * field names, so writeToParcel and the Parcel constructor must visit the fields in the same order
 * and with the same types. CREATOR is the entry point Android uses to rebuild instances. Values
 * are stored as given; totalLinha is never derived from the quantity or price.
 */
package com.bravevo.softensiemandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LinhaVenda implements Parcelable{
	/**
	 * Stays -1 until setIdVenda is called.
	 */
	private long idVenda = -1;
	private String idProduto = "";
	private String descricaoProduto = "";
	/**
	 * A new row starts with a quantity of 1 and with price, total, discounts and surcharges at 0.
	 */
	private double qtdItem = 1;
	private double precoItem = 0;
	private double totalLinha = 0;
	private double qtdTroca = 0;
	private double qtdBonificacao = 0;
	private String obsProduto = "";
	private double descontoItem = 0;
	private double percentualDescontoItem = 0;
	private String tabelaPrecoItem = "";
	private String loteProduto = "";
	private String validadeProduto="";
	private String tamanhoProduto="";
	private String corProduto="";
	private double percentualAcrescimo = 0;
	private double acrescimoItem = 0;
	
	
	
	
	public double getAcrescimoItem() {
		return acrescimoItem;
	}

	public void setAcrescimoItem(double acrescimoItem) {
		this.acrescimoItem = acrescimoItem;
	}

	public double getPercentualAcrescimo() {
		return percentualAcrescimo;
	}

	public void setPercentualAcrescimo(double percentualAcrescimo) {
		this.percentualAcrescimo = percentualAcrescimo;
	}

	public LinhaVenda() {
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. percentualDescontoItem
	 * comes last in both methods even though it is declared earlier, so a new field must be added
	 * at the same position in both methods or every later value is read into the wrong field.
	 */
	public LinhaVenda(Parcel linha){
		this.idVenda = linha.readLong();
		// A null string written by writeToParcel comes back as null here, so a row that held null
		// keeps null rather than the empty-string default.
		this.idProduto = linha.readString();
		this.descricaoProduto = linha.readString();
		this.qtdItem = linha.readDouble();
		this.precoItem = linha.readDouble();
		this.totalLinha = linha.readDouble();
		this.qtdTroca = linha.readDouble();
		this.qtdBonificacao = linha.readDouble();
		this.obsProduto = linha.readString();
		this.descontoItem = linha.readDouble();
		this.tabelaPrecoItem = linha.readString();
		this.loteProduto = linha.readString();
		this.validadeProduto = linha.readString();
		this.tamanhoProduto = linha.readString();
		this.corProduto = linha.readString();
		this.percentualAcrescimo = linha.readDouble();
		this.acrescimoItem = linha.readDouble();
		this.percentualDescontoItem = linha.readDouble();
	}
	public long getIdVenda() {
		return idVenda;
	}
	public void setIdVenda(long idVenda) {
		this.idVenda = idVenda;
	}
	public String getIdProduto() {
		return idProduto;
	}
	public void setIdProduto(String idProduto) {
		this.idProduto = idProduto;
	}
	public String getDescricaoProduto() {
		return descricaoProduto;
	}
	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}
	public double getQtdItem() {
		return qtdItem;
	}
	public void setQtdItem(double qtdItem) {
		this.qtdItem = qtdItem;
	}
	public double getPrecoItem() {
		return precoItem;
	}
	public void setPrecoItem(double precoItem) {
		this.precoItem = precoItem;
	}
	public double getTotalLinha() {
		return totalLinha;
	}
	/**
	 * Stores the total as given; changing the quantity, price, discount or surcharge does not
	 * recompute it.
	 */
	public void setTotalLinha(double totalLinha) {
		this.totalLinha = totalLinha;
	}

	public double getQtdTroca() {
		return qtdTroca;
	}

	public void setQtdTroca(double qtdTroca) {
		this.qtdTroca = qtdTroca;
	}

	public double getQtdBonificacao() {
		return qtdBonificacao;
	}

	public void setQtdBonificacao(double qtdBonificacao) {
		this.qtdBonificacao = qtdBonificacao;
	}

	public String getObsProduto() {
		return obsProduto;
	}


	public void setObsProduto(String obsProduto) {
		this.obsProduto = obsProduto;
	}

	public double getDescontoItem() {
		return descontoItem;
	}
	
	public void setDescontoItem(double descontoItem) {
		this.descontoItem = descontoItem;
	}
	
	public double getPercentualDescontoItem() {
		return percentualDescontoItem;
	}
	
	public void setPercentualDescontoItem(double percentualDescontoItem) {
		this.percentualDescontoItem = percentualDescontoItem;
	}
	
	public String getTabelaPrecoItem() {
		return tabelaPrecoItem;
	}

	public void setTabelaPrecoItem(String tabelaPrecoItem) {
		this.tabelaPrecoItem = tabelaPrecoItem;
	}

	public String getValidadeProduto() {
		return validadeProduto;
	}

	public void setValidadeProduto(String validadeProduto) {
		this.validadeProduto = validadeProduto;
	}

	public String getTamanhoProduto() {
		return tamanhoProduto;
	}

	public void setTamanhoProduto(String tamanhoProduto) {
		this.tamanhoProduto = tamanhoProduto;
	}

	public String getCorProduto() {
		return corProduto;
	}

	public void setCorProduto(String corProduto) {
		this.corProduto = corProduto;
	}

	public String getLoteProduto() {
		return loteProduto;
	}

	public void setLoteProduto(String loteProduto) {
		this.loteProduto = loteProduto;
	}
	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * This write order is the contract with the Parcel constructor; flags is ignored.
	 */
	@Override
	public void writeToParcel(Parcel linha, int flags) {
		linha.writeLong(this.idVenda);
		linha.writeString(this.idProduto);
		linha.writeString(this.descricaoProduto);
		linha.writeDouble(this.qtdItem);
		linha.writeDouble(this.precoItem);
		linha.writeDouble(this.totalLinha);
		linha.writeDouble(this.qtdTroca);
		linha.writeDouble(this.qtdBonificacao);
		linha.writeString(this.obsProduto);
		linha.writeDouble(this.descontoItem);
		linha.writeString(this.tabelaPrecoItem);
		linha.writeString(this.loteProduto);
		linha.writeString(this.validadeProduto);
		linha.writeString(this.tamanhoProduto);
		linha.writeString(this.corProduto);
		linha.writeDouble(this.percentualAcrescimo);
		linha.writeDouble(this.acrescimoItem);
		linha.writeDouble(this.percentualDescontoItem);
	}
	/**
	 * Android finds this public static final field by the name CREATOR when unparcelling
	 * LinhaVenda. createFromParcel delegates to the Parcel constructor, and newArray returns an
	 * array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<LinhaVenda> CREATOR = new Parcelable.Creator<LinhaVenda>() {
	@Override
	public LinhaVenda createFromParcel(Parcel linha) {
		return new LinhaVenda(linha);
	}
	@Override
	public LinhaVenda[] newArray(int size) {
		return new LinhaVenda[size];
	}
	};
}
